/*
 * Resets a forgotten password using a phone number, an SMS code and a new password, then signs the
 * user in. initWidget registers an observer on the SMS content provider and hands it the code
 * field; onDestroy unregisters it. The code button asks PostSMSUtil for a code of type forgetsms.
 * The submit button checks the fields and posts them to user/retrievepassword under code 1113. On
 * status 1 the returned uid, token and mobile are stored and MainActivity is started with page 3.
 */
package com.drariren.me.news.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.drariren.me.news.R;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.config.TMConfig;
import com.drariren.me.news.recever.SMSContentObserver;
import com.drariren.me.news.utils.Base64;
import com.drariren.me.news.utils.PostSMSUtil;
import com.drariren.me.news.utils.TMStringUtils;
import com.drariren.me.news.widget.oversroll.AutoClearEditText;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 找回密码
 */
public class ForgetPasswordActivity extends BaseActivity {

	@BindView(id = R.id.phone_num_et)
	private AutoClearEditText phone_num_et; // 手机号码
	@BindView(id = R.id.get_sms_code_bt, click = true)
	private Button get_sms_code_bt; // 获取验证码
	@BindView(id = R.id.security_code)
	private AutoClearEditText security_code; // 验证码
	@BindView(id = R.id.password_et)
	private AutoClearEditText password_et; // 密码
	@BindView(id = R.id.submit, click = true)
	private Button submit; // 提交按钮
	private PostSMSUtil postSMSUtil;
	/**
	 * The observer is registered in initWidget and released in onDestroy, both through this field.
	 * Replacing the instance between those calls would leave the first one registered.
	 */
	private SMSContentObserver content;

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_forget_password);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		setTitleText("找回密码");
		password_et.setType(AutoClearEditText.TYPE.PASSWORD);
		content = new SMSContentObserver(new Handler(), this, security_code);
		// 注册内容观察者
		getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, content);
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		try {
			switch (v.getId()) {
			case R.id.submit:
				// The checks run in the order the fields appear, so only the first problem is
				// reported: phone, then code, then password presence, then password length.
				if (phone_num_et.getText().toString().length() > 0) {
					if (security_code.getText().toString().length() > 0) {
						if (password_et.getText().toString().length() > 0) {
							// Lengths 6 to 12 pass: 5 characters is rejected, 12 is accepted and
							// 13 is rejected.
							if (password_et.getText().toString().length() > 5
									&& password_et.getText().toString().length() < 13) {
								forgetPassword();
							} else {
								showToast(ctx, "请输入6-12位密码!", 1);
							}
						} else {
							showToast(ctx, "请输入您的密码!", 1);
						}
					} else {
						showToast(ctx, "请输入手机验证码!", 1);
					}
				} else {
					showToast(ctx, "请输入手机号码!", 1);
				}
				break;
			// 发送验证码
			case R.id.get_sms_code_bt:
				if (phone_num_et.getText().toString().length() > 0) {
					// The utility is created on first use and reused for later code requests from
					// this screen.
					if (postSMSUtil == null)
						postSMSUtil = new PostSMSUtil();
					postSMSUtil.postCode(this, phone_num_et.getText().toString(), "forgetsms", get_sms_code_bt);
				} else {
					showToast(ctx, "请输入手机号码!", 1);
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	public void forgetPassword() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("phone", phone_num_et.getText().toString());
			jsonObj.put("password", password_et.getText().toString());
			jsonObj.put("validation_code", security_code.getText().toString());
		} catch (JSONException e1) {
			KJLoger.exception(e1);
		}
		httpPost(jsonObj, TMConfig.IP + "user/retrievepassword", 1113);
	}

	@Override
	protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject response, int httpCode) {
		super.onHttpSuccess(statusCode, headers, response, httpCode);
		switch (httpCode) {
		case 1113:
			doHttpForgetPasswordCallback(response);
			break;
		default:
			break;
		}
	}

	/**
	 * 1113忘记密码的处理
	 * 
	 * @param object
	 */
	private void doHttpForgetPasswordCallback(JSONObject object) {
		try {
			int status = object.optInt("status");
			if (status == 1) { // 密码成功
				// All three values are read before any write. A missing token or mobile throws and
				// is only logged, so nothing is stored, while a missing uid becomes an empty
				// string.
				String uid = object.getJSONObject("data").optString("uid");
				String token = object.getJSONObject("data").getString("token");
				String phone = object.getJSONObject("data").getString("mobile");
				// Each value goes through TMStringUtils.DES.encrypt and then Base64 before it is
				// saved under its key. Code that reads these keys has to reverse both steps.
				writeShare("kUID_KEY", Base64.encodeBytes(TMStringUtils.DES.encrypt(uid.getBytes())));
				writeShare("kUTOKEN_KEY", Base64.encodeBytes(TMStringUtils.DES.encrypt(token.getBytes())));
				writeShare("kPHONE_KEY", Base64.encodeBytes(TMStringUtils.DES.encrypt(phone.getBytes())));
				// The login flag is written after the three values, so it is set only once they
				// are stored.
				writeShare("ISLOGIN", true);
				showToast(ctx, "密码找回成功！", 1);
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("page", 3);
				startActivity(intent);
				finish();
			} else {
				String msg = object.getString("msg");
				showToast(ctx, msg, 1);
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	@Override
	public void onDestroy() {
		// The observer is unregistered before super.onDestroy, so it stops receiving SMS changes
		// while the screen is torn down.
		getContentResolver().unregisterContentObserver(content);
		super.onDestroy();
	}
}
