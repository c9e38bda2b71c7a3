/*
 * Opens a web page chosen by the ads_type extra. Types 7 and 2 build a JSON of the mission id and
 * user credentials, encrypt and encode it, and send it as the x query parameter. Types 8 and 13
 * load the url extra as given, and any other type shows a blank page. initData must run before
 * initWidget, because the switch reads missionId, type and url. Back always blanks the page and
 * then leaves to MainActivity.
 */
package com.drariren.me.news.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drariren.me.news.R;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.config.TMConfig;
import com.drariren.me.news.utils.Base64;
import com.drariren.me.news.utils.TMStringUtils;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.kymjs.kjframe.ui.KJActivityStack;
import org.kymjs.kjframe.utils.KJLoger;

/***
 * 跳转到web端的任务、活动页面
 */
public class WebMissionActivity extends BaseActivity {

	private WebView webView;
	/**
	 * These stay 0 when the extras are absent, and type 0 falls to the blank default branch.
	 */
	private long missionId = 0;
	private int type = 0;
	private String url;

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_web_misiion);
	}

	@Override
	public void initData() {
		super.initData();
		try {
			missionId = getIntent().getLongExtra("missionId", (long) 0);
			type = getIntent().getIntExtra("ads_type", 0);
			url = getIntent().getStringExtra("url");
			KJLoger.debug("missionId:" + missionId);
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	@Override
	public void initWidget() {
		super.initWidget();
		webView = (WebView) findViewById(R.id.webView);
		WebSettings setting  = webView.getSettings();
		setSettings(setting);

		webView.setWebViewClient(new TMWebViewClient());
		webView.setWebChromeClient(new WebChromeClient());
		JSONObject jsonObj = new JSONObject();
		switch (type) {
		// 问卷调查
		case 7:
			setTitleText("问卷调查");
			try {
				// The survey sends ads_id and no token, while type 2 sends adsid plus token.
				jsonObj.put("ads_id", missionId);
				jsonObj.put("uid", readUID());
				// The parameter is built in this order: JSON text, then bytes from getBytes() in
				// the platform charset, then DES, then Base64. It is then URL-encoded as UTF-8 so
				// that Base64's +, / and = survive in the query string.
				webView.loadUrl(TMConfig.IP + "ads/survey?x="
						+ URLEncoder.encode(Base64.encodeBytes(TMStringUtils.DES
								.encrypt(jsonObj.toString().getBytes())),
								"utf-8"));
			} catch (Exception e) {
				KJLoger.exception(e);
			}
			break;
		// 答题红包
		case 2:
			setTitleText("答题红包");
			try {
				jsonObj.put("adsid", missionId);
				jsonObj.put("uid", readUID());
				jsonObj.put("token", readToken());
				webView.loadUrl(TMConfig.IP + "ads/taskaction?x="
						+ URLEncoder.encode(Base64.encodeBytes(TMStringUtils.DES
								.encrypt(jsonObj.toString().getBytes())),
								"utf-8"));
			} catch (Exception e) {
				KJLoger.exception(e);
			}
			break;
		// 活动
		case 8:
			setTitleText("有奖活动");
			try {
				webView.loadUrl(url);
			} catch (Exception e) {
				KJLoger.exception(e);
			}
			break;
		//任务
		case 13:
			try {
				webView.loadUrl(url);
				setTitleText("任务详情");
			} catch (Exception e){
				KJLoger.exception(e);
			}
			break;
		default:
			setTitleText("任务详情");
			webView.loadUrl("about:blank");
			break;
		}
	}

	/**
	 * Returning false lets the WebView itself load http and https links. Returning true for any
	 * other scheme drops the navigation, so nothing opens.
	 */
	private class TMWebViewClient  extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("http:") || url.startsWith("https:")) {
	            return false;
	        }
	        return true;

		}

	};

	private void setSettings(WebSettings setting) {
		setting.setJavaScriptEnabled(true);
		setting.setBuiltInZoomControls(true);
		setting.setDisplayZoomControls(false);
		setting.setSupportZoom(true);
		setting.setDomStorageEnabled(true);
		setting.setDatabaseEnabled(true);

		// Together with the wide viewport, this lays pages out to the screen width, with zooming
		// through gestures only since the on-screen controls are hidden.
		setting.setLoadWithOverviewMode(true);
		setting.setUseWideViewPort(true);

		// The WebView does not download files itself; the download URL is handed to whatever app
		// handles ACTION_VIEW.
		webView.setDownloadListener(new DownloadListener() {
			// 当WebView需要下载文件时,交给外部应用处理
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// The page is blanked first so its content stops before leaving. If a MainActivity is
		// already on the KJActivityStack, finishing returns to it; otherwise skipActivity switches
		// to a new one. Returning true keeps the default back handling from also running.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			webView.loadUrl("about:blank");
			if(KJActivityStack.create().findActivity(MainActivity.class) != null){
				finish();
		    } else {
				skipActivity(aty, MainActivity.class);
			}
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
