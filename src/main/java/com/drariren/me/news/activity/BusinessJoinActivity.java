/*
 * Collects a merchant application and posts it, with the user's uid and token, to the
 * business-join endpoint. The fields are bound by annotation, and the submit button's click
 * reaches widgetClick. There, name, phone and cooperation must be non-blank after trimming, while
 * the QQ number may be empty. A status 1 reply shows a confirmation and closes the screen. Any
 * other status shows the server's msg and leaves the form filled in for another try.
 */
package com.drariren.me.news.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.drariren.me.news.R;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.config.TMConfig;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 商家入驻
 */
public class BusinessJoinActivity extends BaseActivity {
	@BindView(id = R.id.business_name)
	private EditText business_name;
	@BindView(id = R.id.phone)
	private EditText phone;
	@BindView(id = R.id.qq_number)
	private EditText qq_number;
	@BindView(id = R.id.cooperation)
	private EditText cooperation;
	/**
	 * click = true routes taps on this button to widgetClick; the text fields have no click
	 * binding.
	 */
	@BindView(id = R.id.submit, click = true)
	private Button submit;

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_business_join);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		setTitleText("商家入驻");
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		if (v.getId() == R.id.submit) {
			// Checks run in order and stop at the first blank field, so only one message is shown
			// per tap.
			if (business_name.getText().toString().trim().length() == 0) {
				showToast(ctx, "请输入商家名称!", 1);
			} else if (phone.getText().toString().trim().length() == 0) {
				showToast(ctx, "请输入联系电话!", 1);
			} else if (cooperation.getText().toString().trim().length() == 0) {
				showToast(ctx, "请输入合作内容!", 1);
			} else {
				join();
			}
		}
	}

	private void join() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", readUID());
			jsonObj.put("token", readToken());
			jsonObj.put("name", business_name.getText().toString().trim());
			jsonObj.put("phone", phone.getText().toString().trim());
			jsonObj.put("qq", qq_number.getText().toString().trim());
			jsonObj.put("cooperation", cooperation.getText().toString().trim());
		} catch (JSONException e) {
			KJLoger.exception(e);
		}
		// No request code is passed; onHttpSuccess ignores httpCode because this is the only
		// request sent here.
		httpPost(jsonObj, TMConfig.IP + "user/businessjoin");
	}

	@Override
	protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject object, int httpCode) {
		super.onHttpSuccess(statusCode, headers, object, httpCode);
		if (object.optInt("status") == 1) {
			showToast(ctx, "提交成功，我们会尽快与您联系！", 1);
			finish();
		} else {
			showToast(object.optString("msg"));
		}
	}
}
