/*
 * Logs the user in by phone and password, or through WeChat authorization. Password login posts to
 * user/login with request code LOGIN_BY_COMMON. On status 1, the uid, token and phone are stored
 * encrypted and ISLOGIN is set true; doLoginSuccess then returns LOGIN_SUCCESS and closes the
 * screen. Register, forgot-password and the WeChat phone-binding screen are each started for a
 * result. When one returns, the screen closes the same way if a login has been recorded by then.
 * WeChat callbacks post their work through runOnUiThread before starting activities or showing
 * toasts.
 */
package com.drariren.me.news.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.drariren.me.news.R;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.config.Constans;
import com.drariren.me.news.config.TMConfig;
import com.drariren.me.news.utils.Base64;
import com.drariren.me.news.utils.TMStringUtils;
import com.drariren.me.news.widget.oversroll.AutoClearEditText;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity {
	@BindView(id = R.id.phone_num_et)
	private AutoClearEditText phone_num_et;
	@BindView(id = R.id.password_et)
	private AutoClearEditText password_et;
	@BindView(click = true, id = R.id.login_btn)
	private Button login_btn;
	@BindView(click = true, id = R.id.register_bt)
	private Button register_bt;
	@BindView(click = true, id = R.id.forget_password_bt)
	private Button forget_password_bt;
	@BindView(click = true, id = R.id.login_by_weixin_bt)
	private Button login_by_weixin_bt;

	/**
	 * Request codes for the child screens; onActivityResult does not look at them, only at
	 * resultCode and login state.
	 */
	private static final int REQUEST_REGISTER = 1;
	private static final int REQUEST_FORGET = 2;
	private static final int REQUEST_WEIXIN = 3;

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_login);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		setTitleText("登录");
		setTitleBarTheme(Theme.WHITE);
		password_et.setType(AutoClearEditText.TYPE.PASSWORD);
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.login_btn:
			// Only emptiness is checked; the text is not trimmed, so spaces count as input.
			if (phone_num_et.getText().toString().length() == 0) {
				showToast(this, "请输入手机号码!", 1);
			} else if (password_et.getText().toString().length() == 0) {
				showToast(this, "请输入密码!", 1);
			} else {
				login();
			}
			break;
		case R.id.register_bt:
			startActivityForResult(new Intent(this, RegisterActivity.class), REQUEST_REGISTER);
			break;
		case R.id.forget_password_bt:
			startActivityForResult(new Intent(this, ForgetPasswordActivity.class), REQUEST_FORGET);
			break;
		case R.id.login_by_weixin_bt:
			loginByWeixin();
			break;
		default:
			break;
		}
	}

	private void login() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("phone", phone_num_et.getText().toString());
			jsonObj.put("password", password_et.getText().toString());
		} catch (JSONException e) {
			KJLoger.exception(e);
		}
		httpPost(jsonObj, TMConfig.IP + "user/login", Constans.LOGIN_BY_COMMON);
	}

	/**
	 * 微信授权，拿到用户资料后去绑定手机
	 */
	private void loginByWeixin() {
		// The WeChat platform object from ShareSDK; authorize() at the end starts the flow, and
		// the listener below receives its outcome.
		Platform wechat = ShareSDK.getPlatform(ctx, Wechat.NAME);
		wechat.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int action, final HashMap<String, Object> res) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(LoginActivity.this, WxPhoneActivity.class);
						Object sex = res.get("sex");
						// A missing sex defaults to 0; otherwise its text form is parsed as an
						// int.
						intent.putExtra("sex", sex == null ? 0 : Integer.parseInt(sex.toString()));
						// String.valueOf turns a missing key into the text "null" rather than a
						// null extra.
						intent.putExtra("openid", String.valueOf(res.get("openid")));
						intent.putExtra("unionid", String.valueOf(res.get("unionid")));
						intent.putExtra("nickname", String.valueOf(res.get("nickname")));
						intent.putExtra("headimgurl", String.valueOf(res.get("headimgurl")));
						startActivityForResult(intent, REQUEST_WEIXIN);
					}
				});
			}

			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showToast("微信授权失败");
					}
				});
			}

			@Override
			public void onCancel(Platform platform, int action) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showToast("已取消微信授权");
					}
				});
			}
		});
		wechat.authorize();
	}

	@Override
	protected void onHttpStart(int httpCode) {
		// Every request from this screen shows the same dialog; only the login request is sent
		// with httpPost here.
		showProgressDialog("登录中...");
	}

	@Override
	protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject object, int httpCode) {
		super.onHttpSuccess(statusCode, headers, object, httpCode);
		try {
			// getInt and getJSONObject throw when "status" or "data" is missing. That lands in the
			// catch, which only logs, so no toast appears.
			if (object.getInt("status") == 1) {
				JSONObject data = object.getJSONObject("data");
				String uid = data.optString("uid", "");
				String token = data.optString("token", "");
				// Falls back to the number typed in when the server omits the phone.
				String phone = data.optString("phone", phone_num_et.getText().toString());
				// Each value is stored as Base64 of DES-encrypted bytes under its own key;
				// getBytes uses the platform default charset.
				writeShare("kUID_KEY", Base64.encodeBytes(TMStringUtils.DES.encrypt(uid.getBytes())));
				writeShare("kUTOKEN_KEY", Base64.encodeBytes(TMStringUtils.DES.encrypt(token.getBytes())));
				writeShare("kPHONE_KEY", Base64.encodeBytes(TMStringUtils.DES.encrypt(phone.getBytes())));
				writeShare("ISLOGIN", true);
				showToast(ctx, "登录成功！", 0);
				doLoginSuccess();
			} else {
				showToast(this, object.optString("msg"), 1);
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	/**
	 * 注册页返回1000；找回密码、微信绑定成功后自己写好登录状态再关闭
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Closes this screen when the child did not itself return LOGIN_SUCCESS and a login is now
		// recorded. For example, a child returning RESULT_CANCELED while ISLOGIN is true leads to
		// doLoginSuccess, but a child returning LOGIN_SUCCESS does not.
		if (resultCode != Constans.LOGIN_SUCCESS && isLogin()) {
			doLoginSuccess();
		}
	}

	@Override
	protected void doLoginSuccess() {
		// The screen that started this one for a result receives LOGIN_SUCCESS with no data
		// intent.
		setResult(Constans.LOGIN_SUCCESS);
		finish();
	}
}
