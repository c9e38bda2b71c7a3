/*
 * Watches package installs. When a newly added package is listed in Constans.apkPackageNames, it
 * shows a toast, launches that app and removes the name from the list. Replace and remove
 * broadcasts are received but do nothing, and any exception is only logged.
 */
package com.drariren.me.news.recever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.drariren.me.news.config.Constans;

import org.kymjs.kjframe.utils.KJLoger;

/**
 * 安装和卸载APP 接收器
 */
public class AppInstallReciver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			if (TextUtils.equals(intent.getAction(), Intent.ACTION_PACKAGE_ADDED)) {
				// For package broadcasts the data URI has the form package:<name>, so the
				// scheme-specific part is the bare package name.
				String pk_name = intent.getData().getSchemeSpecificPart();
				if (Constans.apkPackageNames.contains(pk_name)) {
					KJLoger.debug("--------安装成功" + pk_name);
					Toast.makeText(context, "安装成功"+pk_name, Toast.LENGTH_LONG)
							.show();
					Intent it = getLaunchIntent(context,pk_name);
					// A receiver context has no activity task, so startActivity needs NEW_TASK
					// here.
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(it);
					Constans.apkPackageNames.remove(pk_name);
				} 
			} else if (TextUtils.equals(intent.getAction(), Intent.ACTION_PACKAGE_REPLACED)) {
				// 这里监听APP被软件更新或重新安装
			} else if (TextUtils.equals(intent.getAction(), Intent.ACTION_PACKAGE_REMOVED)) {
				// 这里监听APP卸载
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	public Intent getLaunchIntent(Context context, String pk_name) {
		return context.getPackageManager().getLaunchIntentForPackage(pk_name);
	}
}
