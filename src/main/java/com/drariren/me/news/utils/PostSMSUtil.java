/*
 * Starts a one-second countdown on the calling button and asks the server for a verification code,
 * using the voice endpoint or the SMS endpoint depending on the type string. postCode stores the
 * activity, schedules a TimerTask on the instance Timer, and then calls one of two private
 * posters. Both posters put phone and type into a JSON object, encrypt it with TMStringUtils.DES
 * and Base64-encode it. They send it as the form field "alldata" and reverse those steps on the
 * reply. One progress dialog is created lazily in onStart and reused across requests.
 */
package com.drariren.me.news.utils;

import android.app.Activity;
import android.widget.Button;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.drariren.me.news.R;
import com.drariren.me.news.config.TMConfig;
import com.drariren.me.news.widget.CustomProgressDialog;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * @类名称 PostSMSUtil
 * @类描述 获取验证码的工具类
 */
public class PostSMSUtil {

	/**
	 * Kept so the asynchronous HTTP callbacks can show toasts and build the dialog against the
	 * same activity.
	 */
	Activity activity;
	private CustomProgressDialog progressDialog;
	private Timer timer = new Timer();
	/**
	 * Seconds left on the countdown; the timer task decrements it on the UI thread, once per tick.
	 */
	private int time;
	TimerTask task;

	/**
	 * 启动按钮倒计时，并按类型请求短信或语音验证码
	 */
	public void postCode(final Activity activity, String phone, String type, final Button button) {
		this.activity = activity;
		// Each tick hops onto the UI thread because Android views may only be changed there.
		task = new TimerTask() {
			@Override
			public void run() {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// When the count reaches zero, the label and clickability are restored and
						// the task is cancelled; time-- still runs once more, leaving -1.
						if (time <= 0) {
							button.setEnabled(true);
							button.setText("获取验证码");
							button.setClickable(true);
							task.cancel();
						} else {
							button.setText(time + "s");
							button.setClickable(false);
						}
						time--;
					}
				});
			}
		};

		// With a delay of 0 the button shows "180s" at once and counts down to "1s", and the 181st
		// tick restores the label.
		time = 180;
		timer.schedule(task, 0, 1000);

		// Any type other than exactly "voicesms", null included, goes to the SMS endpoint.
		if ("voicesms".equals(type)) {
			postVoiceCode(phone, type);
		} else {
			postSMSCode(phone, type);
		}
	}

	private void postSMSCode(String phone, String type) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("phone", phone);
			jsonObj.put("type", type);
		} catch (JSONException e1) {
			KJLoger.exception(e1);
		}
		RequestParams params = new RequestParams();
		KJLoger.debug("post:" + jsonObj);
		// The JSON text's bytes in the platform charset are DES-encrypted, then Base64-encoded;
		// the server's reply arrives wrapped the same way in its own alldata field.
		params.put("alldata", Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(TMConfig.IP + "user/verificationcode", params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				if (progressDialog == null) {
					progressDialog = new CustomProgressDialog(activity, "发送验证码中...", R.anim.runing_anim);
				}
				progressDialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject datas) {
				super.onSuccess(statusCode, headers, datas);
				try {
					KJLoger.debug("datas" + datas);
					// A reply without alldata produces only the debug log and no toast.
					if (datas.has("alldata")) {
						String realContent = datas.getString("alldata");
						realContent = TMStringUtils.DES.decrypt(Base64.decode(realContent));
						KJLoger.debug("结果:" + realContent);

						JSONObject object = new JSONObject(realContent);
						// getInt throws when status is missing; the catch below logs it and the
						// user sees nothing.
						int status = object.getInt("status");
						// Status 1 shows a fixed success text; any other value shows the server's
						// msg.
						if (status == 1) {
							Toast.makeText(activity, "获取短信验证码成功!", Toast.LENGTH_LONG).show();
						} else {
							String msg = object.getString("msg");
							Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
						}
					}
				} catch (JSONException e) {
					KJLoger.exception(e);
				} catch (IOException e) {
					KJLoger.exception(e);
				} catch (Exception e) {
					KJLoger.exception(e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// Reached for network errors, non-2xx codes or a body that is not JSON.
				Toast.makeText(activity, "连接失败，请检查网络或重试!", Toast.LENGTH_LONG).show();
				KJLoger.debug("JSONObject errorResponse", "errorResponse=" + errorResponse + ",statusCode="
						+ statusCode);
			}

			@Override
			public void onFinish() {
				// onFinish runs after either success or failure, so the dialog closes in both
				// cases.
				progressDialog.dismiss();
			}
		});
	}

	private void postVoiceCode(String phone, String type) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("phone", phone);
			jsonObj.put("type", type);
		} catch (JSONException e1) {
			KJLoger.exception(e1);
		}
		RequestParams params = new RequestParams();
		KJLoger.debug("post:" + jsonObj);
		params.put("alldata", Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(TMConfig.IP + "user/voiceCode", params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				if (progressDialog == null) {
					progressDialog = new CustomProgressDialog(activity, "发送验证码中...", R.anim.runing_anim);
				}
				progressDialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject datas) {
				super.onSuccess(statusCode, headers, datas);
				try {
					KJLoger.debug("datas" + datas);
					if (datas.has("alldata")) {
						String realContent = datas.getString("alldata");
						realContent = TMStringUtils.DES.decrypt(Base64.decode(realContent));
						KJLoger.debug("结果:" + realContent);

						JSONObject object = new JSONObject(realContent);
						// Unlike the SMS path, optInt yields 0 when status is absent, which falls
						// through to the default toast instead of throwing.
						int status = object.optInt("status");
						switch (status) {
						// On success the voice path shows the server's own msg rather than a fixed
						// text.
						case 1:
							String msg=object.optString("msg");
							Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
							break;
						case -2:
						case -3:
						case -4:
							String errormessage=object.optString("msg");
							Toast.makeText(activity, errormessage, Toast.LENGTH_LONG).show();
							break;
						// Any status other than 1, -2, -3 or -4, including 0 for a missing field,
						// shows a generic message.
						default:
							Toast.makeText(activity, "小助手走神了...", Toast.LENGTH_LONG).show();
							break;
						}
					}
				} catch (JSONException e) {
					KJLoger.exception(e);
				} catch (IOException e) {
					KJLoger.exception(e);
				} catch (Exception e) {
					KJLoger.exception(e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(activity, "连接失败，请检查网络或重试!", Toast.LENGTH_LONG).show();
				KJLoger.debug("JSONObject errorResponse", "errorResponse=" + errorResponse + ",statusCode="
						+ statusCode);
			}

			@Override
			public void onFinish() {
				progressDialog.dismiss();
			}
		});
	}
}
