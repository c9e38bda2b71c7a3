/*
 * Fragment that shows web pages in a pull-to-refresh WebView. initWidget finds the view, turns on
 * JavaScript, storage and zoom settings, attaches the chrome and page clients (the page client is
 * built from the subclass's getRootUrl), and sends downloads to an outside app. The WebView's
 * pause, resume and destroy follow the fragment's lifecycle. getParamsUrl appends the user's
 * encrypted id and phone to a URL.
 */
package com.drariren.me.news.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.drariren.me.news.R;
import com.drariren.me.news.utils.Base64;
import com.drariren.me.news.utils.TMStringUtils;
import com.drariren.me.news.web.HarlanWebChromeClient;
import com.drariren.me.news.web.TMWebViewClient;
import com.drariren.me.news.widget.tmpull.PullToRefreshBase;
import com.drariren.me.news.widget.tmpull.PullToRefreshWebView;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

public abstract class WebFragment extends BaseFragment {

	private PullToRefreshWebView pullWebView;
	protected WebView webview;
	protected ProgressBar progressBar;
	protected HarlanWebChromeClient webChromeClient;
	protected TMWebViewClient webViewClient;
	/**
	 * The layout must contain a PullToRefreshWebView with id web_content and a ProgressBar with id
	 * progressBar.
	 */
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void initWidget(View parentView) {
		super.initWidget(parentView);
		pullWebView = (PullToRefreshWebView) parentView.findViewById(R.id.web_content);
		webview = pullWebView.getRefreshableView();
		progressBar = (ProgressBar) parentView.findViewById(R.id.progressBar) ;
		webChromeClient = new HarlanWebChromeClient(progressBar);
		webViewClient = new TMWebViewClient(getRootUrl() ) ;
		pullWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {

			@Override
			public void onRefresh(PullToRefreshBase<WebView> refreshView) {
				refresh();
				// The pull indicator is closed right after refresh() returns, not when the page
				// finishes loading.
				pullWebView.onRefreshComplete();
			}
		});

		WebSettings settings = webview.getSettings();
		setSettings(settings);

		webview.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				// Downloads are not handled in the WebView; the URL goes to whatever app handles
				// ACTION_VIEW.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		webview.setWebChromeClient(webChromeClient);
		webview.setWebViewClient(webViewClient);
	}

	/**
	 * Wide viewport with overview mode fits the page to the screen width, and zoom works by
	 * gesture with the on-screen buttons hidden.
	 */
	@SuppressLint("NewApi")
	static void setSettings(WebSettings setting) {
		setting.setJavaScriptEnabled(true);
		setting.setBuiltInZoomControls(true);
		setting.setDisplayZoomControls(false);
		setting.setSupportZoom(true);
		setting.setDomStorageEnabled(true);
		setting.setDatabaseEnabled(true);
		setting.setLoadWithOverviewMode(true);
		setting.setUseWideViewPort(true);
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			if (webview != null) {
				webview.onPause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private boolean isOverride(){
		return false;
	}
	/**
	 * The WebView resumes before the base class resumes, the reverse of the order in onPause.
	 */
	@Override
	public void onResume() {
		try {
			if (webview != null) {
				webview.onResume();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	protected abstract String getRootUrl();

	
	
    /**
     * The WebView is detached from its parent before destroy() and the field is cleared, so the
     * lifecycle methods skip it afterwards.
     */
    @Override
    public void onDestroy() {
    	if(webview!=null)
		{
			try{
				((ViewGroup)webview.getParent()).removeAllViews();
				webview.removeAllViews();
				webview.destroy();
			}catch (Exception e) {
				KJLoger.exception(e);
			}
			webview=null;
		}
        super.onDestroy();
    }

	@NonNull
	protected String getParamsUrl(String url) {
		if(TextUtils.isEmpty(url))
        {
        	return "about:blank";
        }
		else
		{
			StringBuffer buffer = new StringBuffer();
			if(url.contains("?"))
			{
				buffer.append(url+"&encrypt=");
			}
			else{
				buffer.append(url+"?encrypt=");
			}
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("uid",readUID());
			    // The uid comes from this fragment's readUID, while the phone is read through the
			    // host activity.
			    jsonObj.put("mobile", context.readPhone());
			    
			    buffer.append(URLEncoder.encode(Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj.toString().getBytes())),"utf-8"));
			} catch (Exception e) {
				KJLoger.exception(e);
			}
			return buffer.toString();
			
		}
	}
}
