/*
 * Hosts a web page for a donation fund and connects it to the app's share dialog. The starting url
 * comes from the intent and passes through getParamsUrl before loading. When started with isRecord
 * true, it shows the donation record page without the record button. The navigation hooks show the
 * share bar only on pages whose last path segment starts with "donate". Tapping share runs
 * getshareinfoAndriod() in the page, which is expected to call back through HotScript into
 * onCallback with JSON; handler then fills shareEntity and opens the dialog.
 */
package com.drariren.me.news.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.drariren.me.news.R;
import com.drariren.me.news.base.WebActivity;
import com.drariren.me.news.config.TMConfig;
import com.drariren.me.news.entity.ShareEntity;
import com.drariren.me.news.js.HotScript;
import com.drariren.me.news.utils.ShareUtiles;
import com.drariren.me.news.web.WebLoadListener;

import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

public class BenefitWebActivity extends WebActivity implements WebLoadListener, com.drariren.me.news.listener.Callback {

	private Button share_title;
	private Button share;
	private LinearLayout shareLayout;
	private HotScript hotScript;
	private ShareUtiles shareUtiles;
	private ShareEntity shareEntity;

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_benefit_web);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		setTitleText("公益基金");
		share_title = (Button) findViewById(R.id.share_title);
		share_title.setOnClickListener(this);
		share_title.setText("捐赠记录");
		share_title.setVisibility(View.VISIBLE);
		shareUtiles = new ShareUtiles(this, null);
		shareLayout = (LinearLayout) findViewById(R.id.share_layout);
		share = (Button) findViewById(R.id.share);
		share.setOnClickListener(this);
		if (getIntent().getBooleanExtra("isRecord", false)) {
			setTitleText("捐赠记录");
			share_title.setVisibility(View.GONE);
		}
		String url = getIntent().getStringExtra("url");
		webViewClient.setListener(this);
		hotScript = new HotScript(this);
		hotScript.setCallback(this);
		// Page scripts must reach HotScript under this exact name, "andriod".
		webview.addJavascriptInterface(hotScript, "andriod");
		webview.loadUrl(getParamsUrl(url));
	}

	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			// Back walks the WebView history first and closes the activity only when no earlier
			// page is left.
			if (webview.canGoBack()) {
				webview.goBack();
			} else {
				finish();
			}
			break;
		case R.id.share:
			try {
				// Nothing comes back from this call; the share data arrives later through
				// onCallback.
				webview.loadUrl("javascript:" + "getshareinfoAndriod()");
			} catch (Exception e) {
				KJLoger.exception(e);
			}
			break;
		case R.id.share_title:
			Intent intent = new Intent(ctx, BenefitWebActivity.class);
			intent.putExtra("url", TMConfig.IP + "donation/record.html");
			intent.putExtra("isRecord", true);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Holds the latest url whose last segment starts with "/donate". The hooks' parameter has the
	 * same name, which is why they write this.url.
	 */
	private String url;

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// The substring starts at the last '/'. For ".../donate?id=3", param is "/donate?id=3" and
		// matches; ".../record.html" gives "/record.html", which hides the bar.
		String param = url.substring(url.lastIndexOf('/'));
		if (param.startsWith("/donate")) {
			this.url = url;
			shareLayout.setVisibility(View.VISIBLE);
		} else {
			shareLayout.setVisibility(View.GONE);
		}
		// Returning false lets the WebView load the url itself; only the bar's visibility changes.
		return false;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
	}

	@Override
	public void onReceivedErro(WebView view, int errorCode, String description, String failingUrl) {
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// The same check runs on page start so the bar also follows loads that never go through
		// shouldOverrideUrlLoading, such as the initial loadUrl.
		String param = url.substring(url.lastIndexOf('/'));
		if (param.startsWith("/donate")) {
			this.url = url;
			shareLayout.setVisibility(View.VISIBLE);
		} else {
			shareLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCallback(String shareJson) {
		// JavaScript interface methods run on a WebView background thread, so the JSON is posted
		// to handler, which updates the UI on the main thread.
		Message message = new Message();
		message.what = 1;
		message.obj = shareJson;
		handler.sendMessage(message);
	}

	// builds the share data from the page's JSON and opens the share dialog
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				if (msg.what == 1) {
					// One ShareEntity is reused across shares; every field is overwritten each
					// time.
					if (shareEntity == null) {
						shareEntity = new ShareEntity();
					}
					JSONObject json = new JSONObject((String) msg.obj);
					shareEntity.title = json.optString("shareTitle", "");
					shareEntity.msg = json.optString("shareMsg", "");
					shareEntity.imageurl = json.optString("shareImg", "");
					shareEntity.url = json.optString("shareUrl", "");
					// Expects a nested "interface" object holding app_id. If it is missing,
					// optJSONObject returns null, the exception is logged, and no dialog opens.
					shareEntity.wxID = json.optJSONObject("interface").optString("app_id");
					shareUtiles.setShareEntity(shareEntity);
					shareUtiles.showShareDialog();
				}
			} catch (Exception e) {
				KJLoger.exception(e);
			}
		}
	};
}
