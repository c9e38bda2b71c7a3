/*
 * Turns push broadcasts into preference writes, notifications or a forced logout. onReceive parses
 * the payload JSON. A payload with a control key only stores control and ratio in the drariren
 * preferences. Any other payload passes a version filter and goes to doOparetion. doOparetion
 * picks a target activity from push_type and ads_type, applies an optional per-user and per-device
 * filter, and hands the alert and intent to showNotify, which posts into a single notification
 * slot.
 */
package com.drariren.me.news.recever;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.avos.avoscloud.AVOSCloud;
import com.drariren.me.news.R;
import com.drariren.me.news.activity.AnswerMissionDetailActivity;
import com.drariren.me.news.activity.AnswerRedActivity;
import com.drariren.me.news.activity.AwardsActivity;
import com.drariren.me.news.activity.BountyRedActivity;
import com.drariren.me.news.activity.MainActivity;
import com.drariren.me.news.activity.MessageinfoActivity;
import com.drariren.me.news.activity.MissionDetailsActivity;
import com.drariren.me.news.activity.MissionRegisterActivity;
import com.drariren.me.news.activity.NoticeInfoActivity;
import com.drariren.me.news.activity.ScanCodeMissionActivity;
import com.drariren.me.news.activity.SeckillPackegeActivity;
import com.drariren.me.news.activity.WebMissionActivity;
import com.drariren.me.news.activity.WelcomeActivity;
import com.drariren.me.news.utils.Base64;
import com.drariren.me.news.utils.TMStringUtils;

import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.kymjs.kjframe.utils.SystemTool;

public class TMAVBroadcastReceiver extends BroadcastReceiver{
	public static final String RECEVER_TYPE_MESSAGE = "message";
	public static final String RECEVER_TYPE_NOTICE = "notice";
	public static final String RECEVER_TYPE_MISSON_ = "mission";
	public static final String RECEVER_TYPE_LOGIN="login";
	/**
	 * 推送广播的Action
	 */
	public static final String DRARIREN_RECEVER =  "com.drariren.recever.push";
	
	
	/**
	 * 接收推送消息
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			if (intent.getAction().equals(DRARIREN_RECEVER)) {
				// If the Data extra is missing or is not valid JSON, an exception is thrown and
				// the catch only logs it.
				JSONObject jsonObj = 
						new JSONObject(intent.getExtras().getString("com.avos.avoscloud.Data"));
				KJLoger.debug("广播接收消息:" + jsonObj);
				if(jsonObj.has("control")){//广播里面有控制参数传递
					// optBoolean defaults to false, so a control value that cannot be read as a
					// boolean counts as off, and ratio is left unchanged.
					if(!jsonObj.optBoolean("control",false)){//关闭
						PreferenceHelper.write(context,"drariren", "control", false);
					}else{
						PreferenceHelper.write(context,"drariren", "control", true);
						PreferenceHelper.write(context,"drariren", "ratio", jsonObj.optInt("ratio",0));
					}
				}else{
					// A missing versionCode reads as 0 and always passes. For example, versionCode
					// 5 on an install at version 4 is dropped, while 4 or lower is handled.
					int versionCode = jsonObj.optInt("versionCode", 0);// 版本号
					if (versionCode <= SystemTool.getAppVersionCode(context)) {// 版本号不高于当前版本才处理
						doOparetion(context,jsonObj);
					}
				}
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}
	
	private void doOparetion(Context context,JSONObject jsonObj){
		// optJSONObject returns null when data is absent or is not an object; the optString call
		// then throws, and the exception is logged by onReceive.
		JSONObject json = jsonObj.optJSONObject("data");//获取里面的json对象
		//获取里面的值
		String alert = json.optString("alert")
				.trim();
		// trim runs before this check, so a whitespace-only alert stops every branch, including
		// the forced logout.
		if(TextUtils.isEmpty(alert))return;
		
		// Missing ids default to 0 and missing strings to empty, so the equals checks below never
		// receive null.
		long adsId  = json.optLong("ads_id", 0);
		int ads_type =  json.optInt("ads_type", 0);
		String userid =  json.optString("userid","").trim();
		String push_type = json.optString("push_type","").trim();
		String device_id = json.optString("device_id","").trim();
		Intent resultIntent = null;
		if (push_type.equals(RECEVER_TYPE_MISSON_)) {// 任务
			
			// Types 11 and 1 share a case. Type 5 and any unknown type open WelcomeActivity with
			// no extras. Type 4 passes the id as pid, and type 7 also adds ads_type 7.
			switch (ads_type) {//任务类型
			case 11:
			case 1://简答题
				resultIntent = new Intent(AVOSCloud.applicationContext, MissionDetailsActivity.class);
				resultIntent.putExtra("missionId", adsId);
				break;
			case 3://对话题
				resultIntent = new Intent(AVOSCloud.applicationContext, MissionDetailsActivity.class);
				resultIntent.putExtra("missionId", adsId);
				break;
			case 2://红包投资
				resultIntent = new Intent(AVOSCloud.applicationContext, AnswerRedActivity.class);
				resultIntent.putExtra("missionId", adsId);
				break;
			case 4:
				resultIntent = new Intent(AVOSCloud.applicationContext, SeckillPackegeActivity.class);
				resultIntent.putExtra("pid", adsId);
				break;
			case 5:// 启动APP
				resultIntent = new Intent(context, WelcomeActivity.class);
				break;
			case 6://选择题
				resultIntent = new Intent(AVOSCloud.applicationContext, AnswerMissionDetailActivity.class);
				resultIntent.putExtra("missionId", adsId);
				break;
			case 7://微信任务
				resultIntent = new Intent(AVOSCloud.applicationContext, WebMissionActivity.class);
				resultIntent.putExtra("missionId", adsId);
				resultIntent.putExtra("ads_type", 7);
				break;
			case 8://大转盘
				resultIntent = new Intent(AVOSCloud.applicationContext, AwardsActivity.class);
				resultIntent.putExtra("missionId", adsId);
				break;
			case 9://红包赏
				resultIntent = new Intent(AVOSCloud.applicationContext, BountyRedActivity.class);
				resultIntent.putExtra("missionId", adsId);
				break;
			case 12://二维码扫描
				resultIntent = new Intent(AVOSCloud.applicationContext, ScanCodeMissionActivity.class);
				resultIntent.putExtra("missionId", adsId);
				break;
			case 13://活动报名
				resultIntent = new Intent(AVOSCloud.applicationContext, MissionRegisterActivity.class);
				resultIntent.putExtra("missionId", adsId);
				break;
			default:
				resultIntent = new Intent(context, WelcomeActivity.class);
				break;
			}
			// A non-empty userid targets one user. The notice shows only if it matches the
			// decrypted stored id and device_id matches the phone IMEI. Otherwise every device
			// shows it.
			if(!TextUtils.isEmpty(userid)){
				if (readUID(context).equals(userid) &&
						SystemTool.getPhoneIMEI(context).equals(device_id)) {//筛选同一个用户
					showNotify(alert,resultIntent);
				}
			}else{
				showNotify(alert,resultIntent);
			}
			
		}else if (push_type.equals(RECEVER_TYPE_MESSAGE)) {// 消息
			// Ids of 0 or below open MainActivity instead of a message detail, and the id is still
			// sent as a string, e.g. 0 becomes "0".
			if(adsId <= 0){
				resultIntent = new Intent(AVOSCloud.applicationContext, MainActivity.class);
			}else{
				resultIntent = new Intent(AVOSCloud.applicationContext, MessageinfoActivity.class);
			}
			resultIntent.putExtra("action", RECEVER_TYPE_MESSAGE);
			resultIntent.putExtra("mission_id", adsId + "");
			if(!userid.equals("")){
				if (readUID(context).equals(userid) &&
						SystemTool.getPhoneIMEI(context).equals(device_id)) {//筛选同一个用户
					showNotify(alert,resultIntent);
				}
			}else{
				showNotify(alert,resultIntent);
			}
		} else if (push_type.equals(RECEVER_TYPE_NOTICE)) {// 通知
			resultIntent = new Intent(AVOSCloud.applicationContext, NoticeInfoActivity.class);
			resultIntent.putExtra("action", RECEVER_TYPE_NOTICE);
			resultIntent.putExtra("mission_id", adsId + "");
			if(!TextUtils.isEmpty(userid)){
				if (readUID(context).equals(userid) &&
						SystemTool.getPhoneIMEI(context).equals(device_id)) {//筛选同一个用户
					showNotify(alert,resultIntent);
				}
			}else{
				showNotify(alert,resultIntent);
			}
		} else if (push_type.equals(RECEVER_TYPE_LOGIN)) {// 强制退出
			//只清除登录信息
			PreferenceHelper.write(context, "drariren", "ISLOGIN", false);
			// Only the login fields are cleared; control, ratio and other keys stay.
			PreferenceHelper.write(context, "drariren", "kUID_KEY","");
			PreferenceHelper.write(context, "drariren", "kUNAME_KEY","");
			PreferenceHelper.write(context, "drariren", "kPHONE_KEY","");
			PreferenceHelper.write(context, "drariren", "kUTOKEN_KEY","");
			Toast.makeText(context, "该帐号已在其他地方登陆,您被迫下线", Toast.LENGTH_LONG).show();
		}
	}
	
	/** 广播的context不是Activity,从存储中读取当前用户 */
	private String readUID(Context context) {
		// The stored id is Base64-decoded and then DES-decrypted. Any failure returns an empty
		// string, which never equals a non-empty userid, so targeted pushes are then suppressed.
		try {
			return TMStringUtils.DES.decrypt(Base64.decode(PreferenceHelper.readString(context, "drariren", "kUID_KEY", "")));
		} catch (Exception e) {
			return "";
		}
	}

	private void showNotify(String title,Intent resultIntent){
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for each target
		// activity and overwrites its extras, so an older notification opens with the newest ids.
		PendingIntent pendingIntent = PendingIntent.getActivity(
				AVOSCloud.applicationContext, 0, resultIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				AVOSCloud.applicationContext)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(
						AVOSCloud.applicationContext
								.getResources().getString(R.string.app_name))
				.setContentText(title)
				.setTicker(title);
		mBuilder.setContentIntent(pendingIntent);
		//点击自动取消
		mBuilder.setAutoCancel(true);
		   
		// defaults is assigned after build, which replaces any other defaults so that only the
		// default sound plays.
		Notification notification = mBuilder.build();
		// 设置声音
		notification.defaults = Notification.DEFAULT_SOUND;

		// With a fixed id, each new push replaces the notification already shown instead of
		// stacking.
		int mNotificationId = 10086;
		NotificationManager mNotifyMgr =
		        (NotificationManager) AVOSCloud.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotifyMgr.notify(mNotificationId, notification);
	}
}
