// Stand-in for the KJFrame library (org.kymjs.kjframe): only what this app calls.
package org.kymjs.kjframe;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.kymjs.kjframe.utils.KJLoger;

/** An app SQLite database opened (created if needed) at a given version. */
public class KJDB {

	/** Called when the database on disk has an older version than requested. */
	public interface DbUpdateListener {
		void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	}

	private final SQLiteDatabase db;

	private KJDB(Context context, String dbName, final boolean isDebug, int dbVersion,
			final DbUpdateListener listener) {
		SQLiteOpenHelper helper = new SQLiteOpenHelper(context.getApplicationContext(), dbName, null, dbVersion) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				if (isDebug) {
					KJLoger.debug("KJDB", "created " + getDatabaseName());
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				if (listener != null) {
					listener.onUpgrade(db, oldVersion, newVersion);
				}
			}
		};
		db = helper.getWritableDatabase();
	}

	/** Opens dbName at dbVersion; listener (may be null) handles upgrades. */
	public static KJDB create(Context context, String dbName, boolean isDebug, int dbVersion,
			DbUpdateListener listener) {
		return new KJDB(context, dbName, isDebug, dbVersion, listener);
	}
}
