/*
 * Changes the bound phone number in two steps. The send-code button asks PostSMSUtil to text a
 * verification code to the entered number with the "updatesms2" type. The confirm button posts the
 * new number, the code, the token and the uid. Every successful HTTP reply is treated as the
 * answer to that post: status 1 shows a success toast and closes the screen, and any other status
 * shows the server's msg.
 */
package com.drariren.me.news.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.drariren.me.news.R;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.config.TMConfig;
import com.drariren.me.news.utils.PostSMSUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

public class NewPhoneActivity extends BaseActivity {

	EditText new_code;
	EditText phone_new;
	Button new_code_btn;
	Button old_btn;
	PostSMSUtil postSMSUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		new_code_btn = (Button) this.findViewById(R.id.new_code_btn);
		old_btn = (Button) this.findViewById(R.id.old_btn);
		phone_new = (EditText) this.findViewById(R.id.phone_new);
		new_code = (EditText) this.findViewById(R.id.new_code);
		old_btn.setOnClickListener(click);
		new_code_btn.setOnClickListener(click);

	}
	Dialog progressDialog;
	@Override
	public void setRootView() {
		setContentView(R.layout.activity_new_phone);
	}

	/**
	 * Only checks that the fields are non-empty; the number's format is not checked before
	 * sending.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.new_code_btn:
					if (phone_new.getText().toString().length() > 0) {
						code();
					} else {
						showToast(NewPhoneActivity.this, "请输入您需要绑定的手机号码！", 1);
					}
					break;
				case R.id.old_btn:
					// The number is checked before the code, so an empty number shows the number
					// prompt even when the code is also empty.
					if (phone_new.getText().toString().length() > 0) {
						if (new_code.getText().toString().length() > 0) {
							updata();
						} else {
							showToast(NewPhoneActivity.this, "请输入手机验证码！", 1);
						}
					} else {
						showToast(NewPhoneActivity.this, "请输入您需要绑定的手机号码！", 1);
					}
					break;
			}
		}
	};

	/**
	 * Finishes the activity when the back_new view is passed in; other ids do nothing.
	 */
	public void myclick(View v) {
		switch (v.getId()) {
			case R.id.back_new:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	/**
	 * Matches exactly eleven digits starting with 1 and a second digit from the bracket class; for
	 * example "13812345678" matches as "138" followed by eight digits.
	 */
	public static boolean isMobileNum(String num) {

		Pattern p = Pattern.compile("^(1[3,4,5,7,8][0-9])\\d{8}$");
		Matcher m = p.matcher(num);
		return m.matches();

	}

	private void code() {

		// Created on first use and then reused for later taps.
		if (postSMSUtil == null) {
			postSMSUtil = new PostSMSUtil();
		}

		postSMSUtil.postCode(this, phone_new.getText().toString(), "updatesms2", new_code_btn);

	}

	JSONObject object;

	private void updata() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("newphone", phone_new.getText().toString());
			jsonObj.put("validation_code_new", new_code.getText().toString());
			jsonObj.put("token", readToken());
			jsonObj.put("uid", readUID());
		} catch (JSONException e1) {
			KJLoger.exception(e1);
		}
		// No request code is given, so onHttpSuccess handles every reply as the result of this
		// edit.
		httpPost(jsonObj, TMConfig.IP + "user/editphone");
	}

	@Override
	protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject response, int httpCode) {
		super.onHttpSuccess(statusCode, headers, response, httpCode);
		doHttpUpdataCallBack(response);
	}

	private void doHttpUpdataCallBack(JSONObject object) {
		try {
			// getInt and getString throw when the field is missing; the exception is logged and no
			// toast is shown.
			int status = object.getInt("status");
			if (status == 1) {
				showToast(NewPhoneActivity.this, "修改手机成功！", 1);
				NewPhoneActivity.this.finish();
			} else {
				String msg = object.getString("msg");
				showToast(NewPhoneActivity.this, msg, 1);
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}

	}

}
