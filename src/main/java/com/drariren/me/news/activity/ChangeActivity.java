/*
 * Changes the login password using the phone number, an SMS code, the old password and the new
 * password. The phone field is prefilled from stored data. The code button hands the number to
 * PostSMSUtil with the "forgetsms" type; the util is created on the first tap and reused. A
 * ContentObserver on the SMS provider is given the code field; it is registered in initWidget and
 * unregistered in onDestroy, so the two calls must stay paired. Submit validates the fields in
 * order and posts them to the change-password endpoint. Status 1 closes the screen, and -3 clears
 * the login flag and prompts a new login.
 */
package com.drariren.me.news.activity;

import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.drariren.me.news.R;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.config.TMConfig;
import com.drariren.me.news.recever.SMSContentObserver;
import com.drariren.me.news.utils.PostSMSUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 修改登录密码
 */
public class ChangeActivity extends BaseActivity {
	@BindView(id = R.id.phone_num)
	private EditText phone_num;
	@BindView(id = R.id.security_code)
	private EditText security_code;
	@BindView(id = R.id.get_sms_code_bt, click = true)
	private Button get_sms_code_bt;
	@BindView(id = R.id.password_old_et)
	private EditText password_old_et;
	@BindView(id = R.id.password_new_et)
	private EditText password_new_et;
	@BindView(id = R.id.submit, click = true)
	private Button submit;
	private PostSMSUtil postSMSUtil;
	private SMSContentObserver contentObserver;

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_change);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		setTitleText("修改密码");
		phone_num.setText(readPhone());
		// 自动提取验证码
		contentObserver = new SMSContentObserver(new Handler(), this, security_code);
		getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, contentObserver);
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.get_sms_code_bt:
			// Only non-empty is required here; the number's format is left to the server.
			if (phone_num.getText().toString().length() > 0) {
				if (postSMSUtil == null) {
					postSMSUtil = new PostSMSUtil();
				}
				postSMSUtil.postCode(this, phone_num.getText().toString(), "forgetsms", get_sms_code_bt);
			} else {
				showToast(ctx, "请输入手机号码!", 1);
			}
			break;
		case R.id.submit:
			String newPassword = password_new_et.getText().toString();
			if (phone_num.getText().toString().length() == 0) {
				showToast(ctx, "请输入手机号码!", 1);
			} else if (security_code.getText().toString().length() == 0) {
				showToast(ctx, "请输入手机验证码!", 1);
			} else if (password_old_et.getText().toString().length() == 0) {
				showToast(ctx, "请输入原密码!", 1);
			} else if (newPassword.length() < 6 || newPassword.length() > 12) {
				showToast(ctx, "请输入6-12位新密码!", 1);
			} else {
				changePassword();
			}
			break;
		default:
			break;
		}
	}

	private void changePassword() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", readUID());
			jsonObj.put("token", readToken());
			// The number sent is whatever is in the field, which may differ from the stored number
			// if the user edited it.
			jsonObj.put("phone", phone_num.getText().toString());
			jsonObj.put("validation_code", security_code.getText().toString());
			jsonObj.put("oldpassword", password_old_et.getText().toString());
			jsonObj.put("password", password_new_et.getText().toString());
		} catch (JSONException e) {
			KJLoger.exception(e);
		}
		httpPost(jsonObj, TMConfig.IP + "user/changepassword");
	}

	@Override
	protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject object, int httpCode) {
		super.onHttpSuccess(statusCode, headers, object, httpCode);
		// optInt gives 0 for a missing status, which takes the last branch and shows msg.
		int status = object.optInt("status");
		if (status == 1) {
			showToast(ctx, "密码修改成功！", 1);
			finish();
		} else if (status == -3) {
			writeShare("ISLOGIN", false);
			showLoginDialog();
			showToast(object.optString("msg"));
		} else {
			showToast(object.optString("msg"));
		}
	}

	@Override
	protected void onDestroy() {
		// Without this, the resolver would keep delivering SMS changes to the observer after the
		// activity is gone.
		getContentResolver().unregisterContentObserver(contentObserver);
		super.onDestroy();
	}
}
