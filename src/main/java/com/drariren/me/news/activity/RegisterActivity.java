/*
 * Registers a new account from a phone number, SMS code, password and optional invite code, once
 * the agreement box is ticked. An SMS content observer registered in initWidget fills the code
 * field from incoming messages and is removed in onDestroy. widgetClick validates the input, then
 * register posts it to user/register. The reply passes through onHttpSuccess to
 * doHttpRegisterCallBack, which stores the user fields encrypted, sets the login and invite flags,
 * and closes with result 1000. CheckRegister locks the invite field when the stored flag says this
 * device already used a code.
 */
package com.drariren.me.news.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.drariren.me.news.R;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.config.TMConfig;
import com.drariren.me.news.recever.SMSContentObserver;
import com.drariren.me.news.utils.Base64;
import com.drariren.me.news.utils.PostSMSUtil;
import com.drariren.me.news.utils.TMStringUtils;
import com.drariren.me.news.widget.oversroll.AutoClearEditText;
import com.drariren.me.news.widget.oversroll.ToastView;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.kymjs.kjframe.utils.SystemTool;

/**
 * 注册页面
 * 
 */
public class RegisterActivity extends BaseActivity {
	@BindView(id = R.id.phone_num_et)
	private AutoClearEditText phone_num_et;
	@BindView(id = R.id.password_et)
	private AutoClearEditText password_et;
	@BindView(id = R.id.security_code)
	private AutoClearEditText security_code;
	@BindView(id = R.id.is_agree_cb)
	private CheckBox is_agree_cb;
	@BindView(id = R.id.sharecode)
	private AutoClearEditText sharecode;

	@BindView(click = true, id = R.id.register_btn)
	private Button register_btn;
	@BindView(click = true, id = R.id.get_sms_code_bt)
	private Button get_sms_code_bt;
	@BindView(click = true, id = R.id.chakan)
	private Button chakan;
	private PostSMSUtil postSMSUtil;
	private SMSContentObserver contentObserver;

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_register);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		setTitleText("注册");
		setTitleBarTheme(Theme.WHITE);
		// 密码框设置为密码类型
		password_et.setType(AutoClearEditText.TYPE.PASSWORD);

		// 自动提取验证码
		contentObserver = new SMSContentObserver(new Handler(), this,
				security_code);
		// Passing true also notifies for changes under the SMS URI. This registration must stay
		// paired with the unregister in onDestroy.
		getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, contentObserver);
		//判断是否注册过
		 CheckRegister();

	}
	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		try {
			switch (v.getId()) {
			case R.id.get_sms_code_bt:// 获取短信验证码
				// Only non-emptiness is checked here. PostSMSUtil is created on first use and
				// reused, and each request is sent with the type "regsms".
				if (phone_num_et.getText().length()>0) {
					if (postSMSUtil == null) {
						postSMSUtil = new PostSMSUtil();
					}
					postSMSUtil.postCode(this, phone_num_et.getText().toString(), "regsms",
							get_sms_code_bt);

				} else {
					showToast("请输入手机号码!", 1);
				}

				break;
			case R.id.register_btn:// 注册按钮
				// The checks run in order (phone, code, password present, password length,
				// agreement); the first one that fails shows its toast and nothing is sent.
				if (phone_num_et.getText().toString().length() > 0) {
					if (security_code.getText().toString().length() > 0) {
						if (password_et.getText().toString().length() > 0) {
							// Accepts 6 to 12 characters: a 5-character password gets the 6-12
							// toast, 12 passes, 13 is rejected.
							if (password_et.getText().toString().length()>5&&password_et.getText().toString().length()<13) {
								if (!is_agree_cb.isChecked()) {
									showToast(this, "请勾选协议！", 1);
								} else {
									register();
								}
							}
							
							else {
								showToast(this, "请输入6-12位密码!", 1);
							}
						}

						else {
							showToast(this, "请输入密码!", 1);
						}
					} else {
						showToast(this, "请输入手机验证码!", 1);
					}

				} else {
					showToast(this, "请输入手机号码!", 1);
				}
				break;
			case R.id.chakan:// 服务协议
				// There is no break, so control falls into default, which only breaks.
				startActivity(new Intent(RegisterActivity.this, AgreementActivity.class));

			default:
				break;
			}

		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}
	//判断是否注册过
	private void CheckRegister()
	{
		// Reads ISREGISTER from the "drariren" preferences and defaults to false when the key is
		// absent.
		boolean isRegister=PreferenceHelper.readBoolean(aty, "drariren", "ISREGISTER",false);
		if (isRegister) {
			//已注册，不能再填邀请码
			sharecode.setBackgroundColor(Color.parseColor("#f4f4f4"));
			// Made unfocusable so no invite code can be typed; the hint tells the user why.
			sharecode.setFocusable(false);
			sharecode.setHint("该设备已填过邀请码");
		}
	}
	// 注册方法
	public void register() {
		JSONObject jsonObj = new JSONObject();
		try {

			jsonObj.put("phone", phone_num_et.getText().toString());
			jsonObj.put("password", password_et.getText().toString());
			jsonObj.put("validation_code", security_code.getText().toString());
			// An empty invite field is sent as an empty string.
			String code=sharecode.getText().toString();
			jsonObj.put("share_code", code);
			jsonObj.put("authType", "0");
			jsonObj.put("device_id", SystemTool.getPhoneIMEI(aty));
		} catch (JSONException e) {
			KJLoger.exception(e);
		}
		httpPost(jsonObj, TMConfig.IP + "user/register");

	}

	@Override
	protected void onHttpStart(int httpCode) {
		showProgressDialog("注册账号中，请稍候...");
	}

	@Override
	protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject jo, int httpCode) {
		super.onHttpSuccess(statusCode, headers, jo, httpCode);
		doHttpRegisterCallBack(jo);

	}

	/**
	 * 处理注册接口返回的数据
	 */
	private void doHttpRegisterCallBack(JSONObject object) {
		try {
			int flag = object.getInt("status");
			if (flag == 1) {
				JSONObject data = object.getJSONObject("data");
				// optString with an empty default means missing fields are stored as encrypted
				// empty strings, not skipped.
				String uid = data.optString("uid", "");
				String uname = data.optString("username", "");
				String token = data.optString("token", "");
				String phone = data.optString("mobile", "");
				// optString without a default also gives "" when point is absent, so the extra
				// toast below is shown only when the server sent a value.
				String point = data.optString("point");
				// put到sharedpreferences中
				writeShare("kUID_KEY", Base64.encodeBytes(TMStringUtils.DES.encrypt(uid.getBytes())));
				writeShare("kUTOKEN_KEY", Base64.encodeBytes(TMStringUtils.DES.encrypt(token.getBytes())));
				writeShare("kUNAME_KEY",Base64.encodeBytes(TMStringUtils.DES.encrypt(uname.getBytes())));
				writeShare("kPHONE_KEY",Base64.encodeBytes(TMStringUtils.DES.encrypt(phone.getBytes())));
				writeShare("ISLOGIN", true);
				// ISREGISTER becomes true only when an invite code was entered; this is the flag
				// name CheckRegister reads to lock the field.
				if (TextUtils.isEmpty(sharecode.getText().toString())) {
					//没有填邀请码
					writeShare("ISREGISTER", false);
				}
				else {
					writeShare("ISREGISTER", true);
				}
				// 注册成功后关闭页面
				showToast(ctx, "注册成功！", 0);
				if(!"".equals(point)) {
					ToastView toast = ToastView.makeText(ctx, point, 1.0); 
					toast.show();;
				}

				// Result code 1000 tells the calling screen that registration succeeded.
				setResult(1000);
				finish();

			} else {
				// On failure the server's msg is shown and the page stays open for another try.
				String msg = object.getString("msg");
				showToast(this, msg, 1);
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	@Override
	protected void onDestroy() {
		// Removes the observer registered in initWidget before the activity goes away, so it stops
		// writing into this screen's code field.
		getContentResolver().unregisterContentObserver(contentObserver);
		super.onDestroy();
	}

}
