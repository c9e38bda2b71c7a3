/*
 * Reacts to finished DownloadManager downloads. Every completion shows a toast. A download whose
 * id is in Constans.downIds is looked up, installed from its local file and then removed from that
 * list.
 */
package com.drariren.me.news.recever;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Toast;

import com.drariren.me.news.config.Constans;

import java.io.File;

import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.SystemTool;

/**
 * 下载APP 接收器
 */

public class DownlodReciver extends BroadcastReceiver {
	private DownloadManager downloadManager;

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String action = intent.getAction();
			if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				Toast.makeText(context, "下载完成了....", Toast.LENGTH_LONG).show();
				// A missing id extra reads as 0, which matches only if 0 was stored in downIds.
				long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);//获取id
				if(Constans.downIds.contains(id)){
					DownloadManager.Query query = new DownloadManager.Query();
					query.setFilterById(id);
					downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
					Cursor cursor = downloadManager.query(query);
					 // Filtering by one id gives at most one row, so the install runs at most once
					 // for each broadcast.
					 while (cursor.moveToNext()) {
		                String uriStr = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));//获取文件名
		                SystemTool.installApk(context, new File(uriStr));
		                // Dropping the id stops a repeated completion broadcast from installing
		                // again.
		                Constans.downIds.remove(id);
                     }
				}else if(action.equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)){
					Toast.makeText(context, "点击通知", Toast.LENGTH_LONG).show();
				}
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}
}
