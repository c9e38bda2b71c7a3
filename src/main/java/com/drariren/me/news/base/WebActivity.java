/*
 * Base activity for pages that host a WebView. initWidget finds R.id.webview and R.id.progressBar,
 * applies WebFragment's shared settings, sends downloads to an external ACTION_VIEW handler and
 * installs the progress and load clients. The lifecycle overrides pause and resume the view, and
 * onDestroy detaches and destroys it. getParamsUrl builds page URLs that carry the user's uid and
 * mobile in an encrypted parameter. Subclasses must call super.initWidget before they use webview
 * or webViewClient.
 */
package com.drariren.me.news.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.drariren.me.news.R;
import com.drariren.me.news.utils.Base64;
import com.drariren.me.news.utils.TMStringUtils;
import com.drariren.me.news.web.HarlanWebChromeClient;
import com.drariren.me.news.web.TMWebViewClient;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * Activity twin of {@link WebFragment}: the layout's R.id.webview (and optional R.id.progressBar)
 * is set up in initWidget; subclasses then use webview and webViewClient.
 */
public abstract class WebActivity extends BaseActivity {

	protected WebView webview;
	protected ProgressBar progressBar;
	protected HarlanWebChromeClient webChromeClient;
	protected TMWebViewClient webViewClient;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void initWidget() {
		super.initWidget();
		webview = (WebView) findViewById(R.id.webview);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Both clients are created even when the layout has no WebView, so subclasses can still
		// reach them; a null progressBar is tolerated by the chrome client.
		webChromeClient = new HarlanWebChromeClient(progressBar);
		webViewClient = new TMWebViewClient();
		// Without a WebView the settings and listeners are skipped and webview stays null, which
		// every lifecycle method checks.
		if (webview == null) {
			return;
		}
		WebFragment.setSettings(webview.getSettings());

		webview.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				// Downloads are not handled in the page; the URL is handed to whatever app handles
				// ACTION_VIEW for it.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		webview.setWebChromeClient(webChromeClient);
		webview.setWebViewClient(webViewClient);
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			if (webview != null) {
				webview.onPause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		// The WebView is resumed before super.onResume, mirroring onPause, where super runs first.
		try {
			if (webview != null) {
				webview.onResume();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (webview != null) {
			// The order is: detach from the parent, remove the children, then destroy. Any failure
			// is only logged, and the reference is still cleared below.
			try {
				((ViewGroup) webview.getParent()).removeView(webview);
				webview.removeAllViews();
				webview.destroy();
			} catch (Exception e) {
				KJLoger.exception(e);
			}
			// Cleared so that the null checks elsewhere treat the view as gone.
			webview = null;
		}
		super.onDestroy();
	}

	@NonNull
	protected String getParamsUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return "about:blank";
		} else {
			StringBuffer buffer = new StringBuffer();
			if (url.contains("?")) {
				buffer.append(url + "&encrypt=");
			} else {
				buffer.append(url + "?encrypt=");
			}
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("uid", readUID());
				jsonObj.put("mobile", readPhone());

				buffer.append(URLEncoder.encode(Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj.toString().getBytes())), "utf-8"));
			} catch (Exception e) {
				KJLoger.exception(e);
			}
			return buffer.toString();
		}
	}
}
