/*
 * Collects a phone number, SMS verification code, password and optional share code, and posts them
 * to user/register together with identity fields taken from the launch Intent. onCreate copies the
 * extras into fields. initWidget registers an SMS content observer that is given the security_code
 * field, then locks the share code box if the device is already flagged. widgetClick validates the
 * inputs in order before calling register(). onHttpSuccess stores the returned credentials
 * encrypted and opens MainActivity. The observer registered in initWidget is unregistered in
 * onDestroy.
 */
package com.drariren.me.news.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PreferenceHelper;

public class WxPhoneActivity extends BaseActivity {

	@BindView(id = R.id.phone_et)
	AutoClearEditText phone_et;
	@BindView(id = R.id.security_code)
	AutoClearEditText security_code;
	@BindView(click = true, id = R.id.get_sms_code_bt)
	private Button get_sms_code_bt;
	private SMSContentObserver contentObserver;
	private PostSMSUtil postSMSUtil;
	@BindView(id = R.id.password_et)
	AutoClearEditText password_et;
	@BindView(id = R.id.sharecode)
	AutoClearEditText sharecode;
	@BindView(click = true, id = R.id.bind_btn)
	private Button bind_btn;
	Dialog progressDialog;
	@BindView(click = true, id = R.id.chakan)
	private Button chakan;
	@BindView(id = R.id.is_agree_cb)
	private CheckBox is_agree_cb;
	int sex;
	String openid;
	String unionid;
	String headimgurl;
	String nickname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// sex, unionid and nickname are stored, but register() sends only openid and headimgurl
		// from these extras.
		sex = getIntent().getExtras().getInt("sex");
		openid = getIntent().getExtras().getString("openid");
		unionid = getIntent().getExtras().getString("unionid");
		nickname = getIntent().getExtras().getString("nickname");
		headimgurl = getIntent().getExtras().getString("headimgurl");
	}

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_wx_phone);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		setTitleText("绑定手机");
		setTitleBarTheme(Theme.WHITE);
		password_et.setType(AutoClearEditText.TYPE.PASSWORD);
		contentObserver = new SMSContentObserver(new Handler(), this,
				security_code);
		getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, contentObserver);
		// Runs after the views are bound, because it changes the sharecode field.
		CheckRegister();
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.get_sms_code_bt:
			// Only checks that the phone field is non-empty; isMobileNum is not applied here.
			// PostSMSUtil is created on the first tap and reused afterwards, and it is given the
			// button together with the "regsms" type.
			if (phone_et.getText().length() > 0) {
				if (postSMSUtil == null) {
					postSMSUtil = new PostSMSUtil();
				}
				postSMSUtil.postCode(WxPhoneActivity.this, phone_et.getText()
						.toString(), "regsms", get_sms_code_bt);
			} else {
				showToast("请输入手机号码!", 1);
			}
			break;
		case R.id.chakan:
			startActivity(new Intent(ctx, AgreementActivity.class));
			break;
		case R.id.bind_btn:
			// Checks run in a fixed order: phone, code, non-empty password, password length, then
			// agreement. The first check that fails shows its toast and stops. The length test
			// keeps 6 to 12 characters inclusive: 5 fails because it is not greater than 5, and 12
			// passes because it is less than 13.
			if (phone_et.getText().toString().length() > 0) {
				if (security_code.getText().toString().length() > 0) {// 验证码不为空
					if (password_et.getText().toString().length() > 0) {// 密码不为空
						if (password_et.getText().toString().length() > 5
								&& password_et.getText().toString().length() < 13) {
							if (is_agree_cb.isChecked()) {
								register();
							} else {
								showToast(ctx, "请勾选协议！", 1);
							}
						} else {
							showToast(ctx, "请输入6-12位密码!", 1);
						}
					} else {
						showToast(ctx, "请输入密码!", 1);
					}
				} else {
					showToast(ctx, "请输入手机验证码!", 1);
				}
			} else {
				showToast(ctx, "请输入手机号码!", 1);
			}
			break;
		default:
			break;
		}
	}

	// 判断是否上次注册过
	private void CheckRegister() {
		// Reads "ISREGISTER" from the "drariren" preferences, defaulting to false. When the flag
		// is set, the field gets a different background and hint and loses focus, so no new share
		// code can be typed in.
		boolean isRegister = PreferenceHelper.readBoolean(aty, "drariren",
				"ISREGISTER", false);
		if (isRegister) {
			sharecode.setBackgroundResource(R.drawable.code_bg);
			sharecode.setFocusable(false);
			sharecode.setHint("该设备已填过邀请码");
		}
	}

	public void register() {
		// username and openname are always sent empty and authType is fixed at "2". A
		// JSONException is only logged, and the request is still posted with whatever keys were
		// added before the failure.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("phone", phone_et.getText().toString());
			jsonObj.put("password", password_et.getText().toString());
			jsonObj.put("username", "");
			jsonObj.put("validation_code", security_code.getText().toString());
			jsonObj.put("share_code", sharecode.getText().toString());
			jsonObj.put("openid", openid);
			jsonObj.put("openimage", headimgurl);
			jsonObj.put("openname", "");
			jsonObj.put("authType", "2");
		} catch (JSONException e1) {
			KJLoger.exception(e1);
		}
		// Posted without a request code; the reply arrives in onHttpSuccess.
		httpPost(jsonObj, TMConfig.IP + "user/register");

	}

	@Override
	protected void onHttpSuccess(int statusCode, Header[] headers,
			JSONObject object, int httpCode) {
		super.onHttpSuccess(statusCode, headers, object, httpCode);
		try {
			// Status 1 is success; any other status shows the server's msg. Each of uid, token,
			// username and mobile is DES-encrypted through TMStringUtils and then Base64-encoded
			// before writeShare, so readers must reverse both steps. A missing key throws inside
			// this try, and that is only logged, so no toast appears and the screen stays open.
			int status = object.getInt("status");
			if (status == 1) {// 成功
				String uid = object.getJSONObject("data").getString("uid");
				String uname = object.getJSONObject("data")
						.getString("username");
				String token = object.getJSONObject("data").getString("token");
				String phone = object.getJSONObject("data").getString("mobile");
				writeShare("kUID_KEY",
						Base64.encodeBytes(TMStringUtils.DES.encrypt(uid.getBytes())));
				writeShare("kUTOKEN_KEY",
						Base64.encodeBytes(TMStringUtils.DES.encrypt(token.getBytes())));
				writeShare("kUNAME_KEY",
						Base64.encodeBytes(TMStringUtils.DES.encrypt(uname.getBytes())));
				writeShare("kPHONE_KEY",
						Base64.encodeBytes(TMStringUtils.DES.encrypt(phone.getBytes())));
				writeShare("ISLOGIN", true);
				// The flag is true only when a share code was actually sent; this is the flag name
				// CheckRegister reads the next time the screen opens.
				if (TextUtils.isEmpty(sharecode.getText().toString())) {
					writeShare("ISREGISTER", false);
				} else {
					writeShare("ISREGISTER", true);
				}
				showToast(this, "绑定成功！", 1);
				// MainActivity receives page 2, and finish() removes this screen so Back does not
				// return to it.
				Intent intent = new Intent(ctx, MainActivity.class);
				intent.putExtra("page", 2);
				startActivity(intent);
				finish();
			} else {
				String msg = object.getString("msg");
				showToast(this, msg, 1);
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	/**
	 * Matches the whole string: a 1, one character from the bracket class, one digit, then exactly
	 * eight digits. A match is therefore eleven characters long; for example, "13812345678" passes
	 * and "1381234567" fails.
	 */
	public static boolean isMobileNum(String mobiles) {
		Pattern p = Pattern
				.compile("^(1[3,4,5,7,8][0-9])\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy so the observer no longer holds this activity or its
		// field.
		this.getContentResolver().unregisterContentObserver(contentObserver);
		super.onDestroy();
	}

}
