/*
 * Each page event first runs the WebViewClient default and then goes to the WebLoadListener, if
 * one is set. URL loading decisions are handed entirely to the listener. The listener can be set
 * or replaced at any time and applies from the next event on.
 */
package com.drariren.me.news.web;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Passes page start, finish, error and URL loading on to a {@link WebLoadListener}. Without a
 * listener it behaves like a plain WebViewClient (the WebView loads every URL itself).
 */
public class TMWebViewClient extends WebViewClient {

	private WebLoadListener listener;

	public TMWebViewClient() {
	}

	/**
	 * @param rootUrl the page the WebView starts from (not needed to pass events on)
	 */
	public TMWebViewClient(String rootUrl) {
	}

	public void setListener(WebLoadListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (listener != null) {
			// If the listener returns true, the WebView does not load the URL; false lets the
			// WebView load it.
			return listener.shouldOverrideUrlLoading(view, url);
		}
		return super.shouldOverrideUrlLoading(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		if (listener != null) {
			listener.onPageStarted(view, url, favicon);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (listener != null) {
			listener.onPageFinished(view, url);
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		if (listener != null) {
			listener.onReceivedErro(view, errorCode, description, failingUrl);
		}
	}
}
