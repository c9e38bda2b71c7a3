/*
 * Application start-up: sets up the sharing SDK, AVOSCloud analytics with crash reports and debug
 * logging turned off, and push delivery that opens WelcomeActivity. It then registers this
 * device's push installation, tagged with the stored user id when one decrypts to a non-empty
 * value. The getters and setters keep an edit string, a JSONArray and a current index in the one
 * Application instance, so activities can share them.
 */
package com.drariren.me.news.base;

import android.app.Application;
import android.text.TextUtils;

import cn.sharesdk.framework.ShareSDK;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.PushService;
import com.drariren.me.news.activity.WelcomeActivity;
import com.drariren.me.news.utils.Base64;
import com.drariren.me.news.utils.TMStringUtils;

import org.json.JSONArray;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PreferenceHelper;

public class MyApplication extends Application {
	String edit;
	JSONArray array;
	private int curIndex;
	String[] ss;
	
	
	
	public String getEdit() {
		return edit;
	}

	public void setEdit(String edit) {
		this.edit = edit;
	}

	public JSONArray getArray() {
		return array;
	}

	public void setArray(JSONArray array) {
		this.array = array;
	}

	@Override
	public void onCreate() {
		  ShareSDK.initSDK(this);
		// 添加你的AppKey 和Secret key
		AVOSCloud.initialize(this,
				"YOUR_AVOS_APP_ID",
				"YOUR_AVOS_APP_KEY");
		// 关闭调试日志
		KJLoger.DEBUG_LOG = false;
		// 发布时关闭
		KJLoger.IS_DEBUG = false;
		// 关闭Activity状态日志
		KJLoger.openActivityState(false);

		AVAnalytics.enableCrashReport(this, true);
		// 3 * 60 * 1000 = 180000 ms, so returning within three minutes continues the same
		// analytics session.
		AVAnalytics.setSessionContinueMillis(3 * 60 * 1000);
		// 设置默认打开的Activity
		
		PushService.setDefaultPushCallback(this, WelcomeActivity.class);
		PushService.subscribe(this, "public", WelcomeActivity.class);
		String userid = PreferenceHelper.readString(this, "drariren",
				"kUID_KEY", "");
		// The stored id is decoded with no empty check. If decoding or decryption throws, the raw
		// stored text is kept, and only an empty result skips the kuserid tag.
		try {
			byte[] bytes = Base64.decode(userid);
			userid = TMStringUtils.DES.decrypt(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(userid)) {
			AVInstallation pushObject = AVInstallation.getCurrentInstallation();
			pushObject.put("kuserid", userid);
			pushObject.saveInBackground();

		} else {
			AVInstallation.getCurrentInstallation().saveInBackground();
		}
		super.onCreate();
	}


	public int getCurIndex() {
		return curIndex;
	}

	public void setCurIndex(int curIndex) {
		this.curIndex = curIndex;
	}
	
	

}
