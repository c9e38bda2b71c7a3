/*
 * Hosts a web page whose address is stored in shared preferences, and reloads it on every resume.
 * Some links are intercepted: item detail and goods pages open in IndianaActivity when the user is
 * logged in, and otherwise a login dialog is shown.
 */
package com.drariren.me.news.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.drariren.me.news.R;
import com.drariren.me.news.activity.IndianaActivity;
import com.drariren.me.news.base.WebFragment;
import com.drariren.me.news.config.Constans;
import com.drariren.me.news.js.HotScript;
import com.drariren.me.news.web.WebLoadListener;

import org.kymjs.kjframe.utils.KJLoger;

public class IndianaFragment extends WebFragment implements WebLoadListener {

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		return inflater.inflate(R.layout.fragment_indiana, null);
	}

	@Override
	public void initWidget(View parentView) {
		super.initWidget(parentView);
		// Lets page scripts call HotScript under the name given by HotScript.HOT_NEWS.
		webview.addJavascriptInterface(new HotScript(context), HotScript.HOT_NEWS);
		// Routes the web client's callbacks to the overrides below.
		webViewClient.setListener(this);
		initDisNetSetting(parentView);
	}

	@Override
	protected String getRootUrl() {
		// Falls back to about:blank when no URL has been stored.
		return readShareString(Constans.CLOUD_URL, "about:blank");
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Reloads each time the fragment returns, and any failure is only logged.
			refresh();
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	@Override
	protected void getDatas() {
		super.getDatas();
		// Loads the stored URL after getParamsUrl adds its parameters.
		webview.loadUrl(getParamsUrl(readShareString(Constans.CLOUD_URL, "about:blank")));
	}

	@Override
	public String getName() {
		return "IndianaFragment";
	}

	@Override
	public void onReceivedErro(WebView view, int errorCode, String description, String failingUrl) {

	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		KJLoger.debug("url:" + url);
		String key = url.substring(Math.max(0, url.lastIndexOf('/'))); // 无'/'的链接（如tel:）取整个链接
		// For example, a URL ending in detail-id-5.html gives the key /detail-id-5.html, which
		// matches.
		if (key.startsWith("/detail-id-") || url.endsWith("/my/goods.html")) {
			if (isLogin()) {
				Intent intent = new Intent(view.getContext(), IndianaActivity.class);
				intent.putExtra("url", getParamsUrl(url));
				context.startActivity(intent);
			} else {
				showLoginDialog();
			}

			// Returning true keeps the WebView from loading the link, and false lets it load
			// normally.
			return true;
		} else {

			return false;
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	}

	@Override
	public void onPageFinished(WebView view, String url) {

	}

}
