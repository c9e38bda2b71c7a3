/*
 * Collects free-text feedback and posts it to user/feedback together with the user's uid and
 * token. The button is bound through the annotation with clicks enabled, and widgetClick refuses
 * empty text with a toast. On status 1 a thank-you toast shows and the screen closes; otherwise
 * the server's msg is shown.
 */
package com.drariren.me.news.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.drariren.me.news.R;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.config.TMConfig;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

public class FeedbackActivity extends BaseActivity {
	@BindView(id = R.id.feedback, click = true)
	Button feedback;
	EditText content_feedback;
	Dialog progressDialog;
	public SharedPreferences ud;
	String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The input box carries no annotation, so it is looked up by hand here after
		// super.onCreate.
		content_feedback = (EditText) findViewById(R.id.content_feedback);
	}

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_feedback);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		setTitleText("意见反馈");
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.feedback:
			// Only the length is checked, so text made only of whitespace counts as content.
			if (content_feedback.getText().toString().length() > 0) {
				feedbackupdata();
			} else {
				showToast(ctx, "请输入您的意见及建议！", 1);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 手机格式判断
	 */
	public static boolean isMobileNum(String num) {
		// The whole string must match: a 1, one character from the class, then nine digits, eleven
		// characters in all. 13812345678 passes, while the ten-character 1381234567 fails.
		Pattern p = Pattern.compile("^(1[3,4,5,7,8][0-9])\\d{8}$");
		Matcher m = p.matcher(num);
		return m.matches();
	}

	public void feedbackupdata() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("content", content_feedback.getText().toString());
			jsonObj.put("uid", readUID());
			jsonObj.put("token", readToken());
		} catch (JSONException e1) {
			KJLoger.exception(e1);

		}
		httpPost(jsonObj, TMConfig.IP + "user/feedback");
	}

	@Override
	protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject response, int httpCode) {
		super.onHttpSuccess(statusCode, headers, response, httpCode);
		KJLoger.debug("结果:" + response);
		try {
			// optInt yields 0 when status is missing, which falls into the failure branch. That
			// branch toasts msg, which is empty if msg is missing too.
			int status = response.optInt("status");
			if (status == 1) {
				showToast(ctx, "您的意见提交成功，感谢您的反馈！", 1);
				finish();
			} else {
				String msg = response.optString("msg");
				showToast(ctx, msg, 1);
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}
}
