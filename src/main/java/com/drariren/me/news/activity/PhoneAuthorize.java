/*
 * Phone-verification screen. It shows the stored phone number, requests a voice code through
 * PostSMSUtil and submits the typed code to the checkVoiceCode endpoint. That request is tagged
 * 1114 so onHttpSuccess can route its reply to doSubmitCallBack, which on status 1 opens
 * MainActivity page 3 and closes this screen. The intent's isPerson and type extras decide whether
 * the skip and back buttons are shown.
 */
package com.drariren.me.news.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drariren.me.news.R;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.config.TMConfig;
import com.drariren.me.news.utils.PostSMSUtil;
import com.drariren.me.news.utils.TMUtile;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * This Class is Used for:手机认证页面
 */
public class PhoneAuthorize extends BaseActivity {
	private TextView skip;
	private TextView call_phone;
	private EditText auth_code;
	private Button get_voice_code;
	private Button submit;
	private Button back;
	AlertDialog dialog;
	Intent intent;
	/**
	 * Created on the first voice-code request and reused afterwards.
	 */
	private PostSMSUtil postSMSUtil;

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_phone_authorize);
		skip = (TextView) findViewById(R.id.skip);
		call_phone = (TextView) findViewById(R.id.call_phone);
		auth_code = (EditText) findViewById(R.id.auth_code);
		get_voice_code = (Button) findViewById(R.id.get_voice_code);
		submit = (Button) findViewById(R.id.submit);
		back = (Button) findViewById(R.id.back);
	}

	@Override
	public void initData() {
		super.initData();
		// isPerson hides skip, but the type check below runs later and wins. For example, isPerson
		// true with type "perfect" still shows skip, while a missing or other type leaves only the
		// isPerson change.
		boolean isPerson = getIntent().getBooleanExtra("isPerson", false);
		if (isPerson) {
			skip.setVisibility(View.GONE);
		}
		String type = getIntent().getStringExtra("type");
		if ("perfect".equals(type)) {
			back.setVisibility(View.GONE);
			skip.setVisibility(View.VISIBLE);
		} else if ("info".equals(type)) {
			back.setVisibility(View.VISIBLE);
			skip.setVisibility(View.GONE);
		}
		String phone = readPhone();
		String text = "手机号:" + phone;
		TMUtile.setText(call_phone, text, 4, 11, -105131);
	}

	/**
	 * 按钮点击事件
	 */
	public void myclick(View view) {
		switch (view.getId()) {
		case R.id.get_voice_code:
			postCode();
			break;
		case R.id.submit:
			String code = auth_code.getText().toString();
			// Only an empty field is rejected; any other text, spaces included, is sent as typed.
			if ("".equals(code)) {
				showToast("请输入验证码!");
				break;
			}
			submit();
			break;
		case R.id.back:
			finish();
			break;
		case R.id.skip:
			setdialog();
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void postCode() {
		if (null == postSMSUtil) {
			postSMSUtil = new PostSMSUtil();
		}
		postSMSUtil.postCode(this, readPhone(), "voicesms", get_voice_code);
	}

	/**
	 * 验证码验证
	 */
	private void submit() {
		String codeString = auth_code.getText().toString();
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", readUID());
			jsonObj.put("token", readToken());
			jsonObj.put("phone", readPhone());
			jsonObj.put("type", "voicesms");
			jsonObj.put("voice_code", codeString);
		} catch (JSONException e) {
			KJLoger.exception(e);
		}
		// 1114 comes back as httpCode in onHttpSuccess, which is how this reply is told apart from
		// others.
		httpPost(jsonObj, TMConfig.IP + "user/checkVoiceCode", 1114);
	}

	@Override
	protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject jsonObj, int httpCode) {
		super.onHttpSuccess(statusCode, headers, jsonObj, httpCode);
		// Replies with any other tag get no handling beyond the base class.
		switch (httpCode) {
		case 1114:
			doSubmitCallBack(jsonObj);
			break;
		}
	}

	/** 手机验证码验证回调*/
	private void doSubmitCallBack(JSONObject jsonObj) {
		int status = jsonObj.optInt("status");
		String msg = jsonObj.optString("msg");
		switch (status) {
		case 1:
			showToast(msg);
			// Success calls finish after launching MainActivity, whereas the skip dialog's confirm
			// does not.
			Intent intent = new Intent(ctx, MainActivity.class);
			intent.putExtra("page", 3);
			startActivity(intent);
			finish();
			break;
		// Status -1 through -8 show the server's own msg. Any other value, including a missing
		// status that optInt reads as 0, gets the generic message below.
		case -1:
		case -2:
		case -3:
		case -4:
		case -5:
		case -6:
		case -7:
		case -8:
			showToast(ctx, msg, 1);
			break;
		default:
			showToast("应用走神了...");
			break;
		}
	}

	/**
	 * 	跳过认证手机弹窗
	 */
	public void setdialog() {
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.getWindow().setContentView(R.layout.custom_dialog);
		TextView editext = (TextView) dialog.getWindow().findViewById(R.id.editext);
		editext.setText("完成手机认证将获得1元奖励，是否跳过？");
		Button confrim = (Button) dialog.getWindow().findViewById(R.id.confirm);
		confrim.setText("确定");
		// Confirming skips verification and opens MainActivity on page 3, the same target as a
		// successful check.
		confrim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				intent = new Intent(ctx, MainActivity.class);
				intent.putExtra("page", 3);
				startActivity(intent);
			}
		});
		dialog.getWindow().findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
}
