/*
 * Shows one notice in a WebView. onCreate reads the notice id from the "mission_id" extra and
 * posts it with uid and token. On status 1 the first entry of data.noticeinfo is turned into an
 * HTML page: a coloured header with the title and release date, followed by the content. Any other
 * status shows the server's msg, and parse errors are only logged.
 */
package com.drariren.me.news.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.TextView;

import com.drariren.me.news.R;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.config.TMConfig;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

public class NoticeInfoActivity extends BaseActivity {

	TextView time;
	TextView title;
	TextView content;
	String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The id arrives under the extra key mission_id but is sent to the server as noticeid.
		id = getIntent().getExtras().getString("mission_id");
		infodata();
	}

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_notice_info);
	}

	public void initWidget() {
		super.initWidget();
		setTitleText("详情");
	}

	// 通知详情数据
	private void infodata() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", readUID());
			jsonObj.put("token", readToken());
			jsonObj.put("noticeid", id);
		} catch (JSONException e1) {
			KJLoger.exception(e1);
		}
		KJLoger.debug("post:noticeid=" + id);
		httpPost(jsonObj, TMConfig.IP + "main/Noticeinfo");
	}

	@Override
	protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject response, int httpCode) {
		super.onHttpSuccess(statusCode, headers, response, httpCode);
		try {
			int status = response.optInt("status", 0);

			if (status == 1) {
				// Only the first element of noticeinfo is shown; if data or the array is missing,
				// the exception is logged and nothing is displayed.
				JSONObject jsonObject = response.optJSONObject("data").optJSONArray("noticeinfo").optJSONObject(0);

				// getString throws when title or releaseDate is missing, which ends display
				// through the catch below.
				String title = TextUtils.htmlEncode(jsonObject.getString("title"));
				String infotime = "发布 : " + TextUtils.htmlEncode(jsonObject.getString("releaseDate"));
				String s = "<html>" +
						"<header><meta http-equiv=\"content-type\" content=\"text/html;charset=utf-8\"></header><style type=\"text/css\">" +
						"img{width:98%;}" +
						"body{background-color:#ffffff;font-size:18px;font-weight:normal;color:#404040;display: block;font-family: Helvetica, STHeiti, 'Droid Sans Fallback';" +
						"font-size: 18px;line-height: 25px;margin-bottom: 5px;margin-left: 0px;margin-right: 0px;margin-top: 0px;padding-bottom: 0px;padding-left: 9px;padding-right: 9px;padding-top: 0px;text-align: justify;text-indent: 0px;word-wrap: break-word;}" +
						"</style><body><br/>" +
						"<h3 style=\"" + "text-align:" + "center;\">" + title + "</h3>" +
						"<p style=\"font-size:" + 14 + "px;" + "text-align:" + "center;\">" + infotime + "</p>" +
						jsonObject.getString("content") + "<br></body></html>";

				// Title and date are escaped with htmlEncode, for example "A & B" becomes "A &amp;
				// B", while content is inserted as raw HTML so its markup renders.
				String htmlstr = "<html>" +
						"<header><meta http-equiv=\"content-type\" content=\"text/html;charset=utf-8\"></header><style type=\"text/css\">" +
						"img { width: 98%;  }*{margin: 0px;padding: 0px}" +
						"body { margin: 0px;padding: 0px;background-color: #ffffff;font-size: 18px;font-weight: normal;color: #404040;display: block;" +
						"font-family: Helvetica, STHeiti, 'Droid Sans Fallback';font-size: 18px;line-height: 25px;margin-bottom: 5px;" +
						"text-align: justify;text-indent: 0px;word-wrap: break-word;}" +
						".style_h3{ background: #fe6555;padding: 30px 30px; text-align:left; color: #ffffff;height:50px}" +
						".content{padding:8px;}" +
						"</style><body><div class=\"style_h3\"><h4 style=\"line-height=6px;font-size:18px\">" + TextUtils.htmlEncode(jsonObject.optString("title")) + "</h4><p style=\"font-size:12px;line-height:" +
						"normal;padding-top: 5px;\">发布 : " + TextUtils.htmlEncode(jsonObject.optString("releaseDate")) + "</p></div><div class=\"content\">" + jsonObject.optString("content") + "</div>" +
						"<br></body></html>";

				WebView mywebview = (WebView) findViewById(R.id.webview);
				mywebview.getSettings().setDefaultTextEncodingName("utf-8");
				// The page is loaded from a string with no base URL, and the declared utf-8
				// matches the page's meta charset.
				mywebview.loadDataWithBaseURL(null, htmlstr, "text/html", "utf-8", null);

			} else {
				// getString throws when msg is absent; the catch logs it and no toast is shown.
				String msg = response.getString("msg");
				showToast(this, msg, 1);
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

}
