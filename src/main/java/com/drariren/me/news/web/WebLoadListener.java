/*
 * Callback set for WebView page loading: whether to take over a URL, load errors with code,
 * description and URL, and page start and finish.
 */
package com.drariren.me.news.web;

import android.graphics.Bitmap;
import android.webkit.WebView;

public interface WebLoadListener {

    public boolean shouldOverrideUrlLoading(WebView view, String url);

    public void onReceivedErro(WebView view, int erroCode, String discription, String url);

    public void onPageStarted(WebView view, String url, Bitmap favicon);

    public void onPageFinished(WebView view, String url);

}
