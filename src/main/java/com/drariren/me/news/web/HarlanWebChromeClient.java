/*
 * Drives an optional progress bar from the WebView's load progress. Any value below 100 shows the
 * bar and sets its progress; 100 hides it, so the next page load shows it again. A null bar is
 * ignored.
 */
package com.drariren.me.news.web;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * Shows the page's loading progress in a ProgressBar, hidden once the page is loaded.
 */
public class HarlanWebChromeClient extends WebChromeClient {

	private ProgressBar progressBar;

	public HarlanWebChromeClient(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (progressBar != null) {
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
			} else {
				if (progressBar.getVisibility() == View.GONE)
					progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);
			}
		}
		super.onProgressChanged(view, newProgress);
	}
}
