/*
 * Edits one text value of the user's profile. The integer extra "is" picks the value: 1 edits the
 * wxNum field and 2 edits userName. initWidget sets the title and fills the box from the "content"
 * extra, or shows a hint when that extra is empty. When the caller passed tag 1, the button hands
 * the typed text straight back. Otherwise submitData posts it to user/userinfo, and onHttpSuccess
 * closes the screen on status 1.
 */
package com.drariren.me.news.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.drariren.me.news.R;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.config.TMConfig;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

public class EditActivity extends BaseActivity {

	EditText text_edit;
	Button edit_btn;
	Dialog progressDialog;
	JSONObject object;
	public SharedPreferences ud;
	/**
	 * This is the edit mode, read once in initWidget and reused by submitData, so both follow the
	 * same value. Any value other than 1 or 2 keeps the generic title and sends an empty JSON
	 * object.
	 */
	int is = 0;

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_edit);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		setTitleText("修改个人资料");
		text_edit = (EditText) findViewById(R.id.text_edit);
		edit_btn = (Button) findViewById(R.id.edit_btn);
		edit_btn.setOnClickListener(this);
		is = getIntent().getExtras().getInt("is");
		if (is == 1) {
			setTitleText("修改微信号");
			if (getIntent().getExtras().getString("content").toString().length() > 0) {
				text_edit.setText(getIntent().getExtras().getString("content"));
			} else {
				text_edit.setHint("请输入你的微信号");
			}

		} else if (is == 2) {
			setTitleText("修改昵称");
			if (getIntent().getExtras().getString("content").toString().length() > 0) {
				text_edit.setText(getIntent().getExtras().getString("content"));
			} else {
				text_edit.setHint("请输入你的昵称");
			}
		}
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.edit_btn:
			// With tag 1 nothing goes to the server. The raw text returns to the opener under
			// "income" with result code 202.
			if (getIntent().getIntExtra("tag", 0) == 1) {
				Intent intent = new Intent();
				intent.putExtra("income", text_edit.getText().toString());
				this.setResult(202, intent);
				finish();
			} else {
				submitData();
			}

			break;
		default:
			break;
		}
	}

	public void submitData() {
		JSONObject jsonObj = new JSONObject();
		if (is == 1) {
			try {
				jsonObj.put("uid", readUID());
				jsonObj.put("token", readToken());
				jsonObj.put("edit", 1);
				jsonObj.put("wxNum", text_edit.getText().toString());
			} catch (JSONException e1) {
				KJLoger.exception(e1);
			}
		} else if (is == 2) {
			try {
				jsonObj.put("uid", readUID());
				jsonObj.put("token", readToken());
				jsonObj.put("edit", 1);
				jsonObj.put("userName", text_edit.getText().toString());
			} catch (JSONException e1) {
				KJLoger.exception(e1);
			}

		}
		// The text is posted even when it is empty, and the server's status and msg decide the
		// outcome.
		httpPost(jsonObj, TMConfig.IP + "user/userinfo");
	}

	@Override
	protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject object, int httpCode) {
		super.onHttpSuccess(statusCode, headers, object, httpCode);
		try {
			int status = object.getInt("status");
			if (status == 1) {
				Intent intent = new Intent();
				intent.putExtra("msg", "修改成功!");
				// Result code 200 with a msg extra reports success to the opener. On any other
				// status the server's msg is toasted and the screen stays open for another try.
				this.setResult(200, intent);
				finish();
			} else {
				String msg = object.getString("msg");
				showToast(ctx, msg, 1);
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

}
