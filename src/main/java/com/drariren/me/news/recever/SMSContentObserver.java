/*
 * On each change to the SMS store, it queries the inbox sorted newest first and takes the first
 * row's body. If that body holds a 4-6 digit code, the code is set into the EditText on the UI
 * thread. The caller registers and unregisters the observer; without SMS permission the
 * SecurityException is logged and nothing is filled.
 */
package com.drariren.me.news.recever;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.kymjs.kjframe.utils.KJLoger;

/**
 * Watches the SMS store; on a change it reads the newest received SMS and puts its verification
 * code (the first run of 4-6 digits) into the EditText.
 */
public class SMSContentObserver extends ContentObserver {

	/**
	 * The lookarounds stop a code from being cut out of a longer number: in "ref 98765432 code
	 * 1234" the 8-digit run is skipped and the match is 1234.
	 */
	private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");

	private Activity activity;
	private EditText editText;

	public SMSContentObserver(Handler handler, Activity activity, EditText editText) {
		super(handler);
		this.activity = activity;
		this.editText = editText;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		String body = null;
		Cursor cursor = null;
		try {
			cursor = activity.getContentResolver().query(Uri.parse("content://sms/inbox"),
					new String[] { "body" }, null, null, "date desc");
			if (cursor != null && cursor.moveToFirst()) {
				// Only the newest message is read, so a change that is not a new inbox SMS
				// re-reads the same message and fills the same code again.
				body = cursor.getString(cursor.getColumnIndex("body"));
			}
		} catch (SecurityException e) {
			// SMS may not be read (permission not granted)
			KJLoger.exception(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (body == null) {
			return;
		}
		Matcher matcher = CODE.matcher(body);
		if (matcher.find()) {
			final String code = matcher.group();
			// Posted through runOnUiThread because onChange runs on the thread of the
			// constructor's Handler, or on a binder thread when that Handler is null.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					editText.setText(code);
				}
			});
		}
	}
}
