/*
 * Shows the page given by the "url" extra in a WebView with JavaScript, DOM storage, database
 * storage and pinch zoom enabled. When "isShare" is true, it builds a ShareEntity from the title,
 * description, img and wxID extras and shows the share button; myclick later hands that entity to
 * ShareUtiles. Downloads are passed to an outside ACTION_VIEW handler, links that are not http or
 * https are blocked, and Back clears the page before closing.
 */
package com.drariren.me.news.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.drariren.me.news.R;
import com.drariren.me.news.base.WebActivity;
import com.drariren.me.news.entity.ShareEntity;
import com.drariren.me.news.utils.ShareUtiles;

import org.kymjs.kjframe.utils.KJLoger;

/**
 * 卷详情 预览
 */
public class PreviewActivity extends WebActivity {
	WebView webview;
	TextView titleTextView;
	String url;
	// ////////////////////分享///////////////
	ShareUtiles shareUtile;
	ShareEntity shareEntity;
	ImageButton share;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webview = (WebView) findViewById(R.id.webview);
		
		share = (ImageButton) findViewById(R.id.share);
		titleTextView = (TextView) findViewById(R.id.title);
		// getExtras is null when the intent carries no extras, so callers must always supply
		// "url". The task page puts it in a Bundle.
		url = this.getIntent().getExtras().getString("url");
		boolean isShare = this.getIntent().getBooleanExtra("isShare", false);
		String title = this.getIntent().getStringExtra("title");
		String description = this.getIntent().getStringExtra("description");
		String img = this.getIntent().getStringExtra("img");
		String wxID=this.getIntent().getStringExtra("wxID");
		titleTextView.setText(title);
		
		if (isShare) {
			shareEntity = new ShareEntity();
			shareEntity.title = title;
			shareEntity.url = url;
			// An empty description falls back to the title. A null description stays null.
			shareEntity.msg = "".equals(description) ? title : description;
			shareEntity.imageurl = img;
			shareEntity.wxID=wxID;
			share.setVisibility(View.VISIBLE);
		} else {
			share.setVisibility(View.INVISIBLE);
		}
		// No success callback is given, so shares from here send no report to the server.
		shareUtile = new ShareUtiles(this, null);
		KJLoger.debug("url=" + url);
		WebSettings settings = webview.getSettings();
		setSettings(settings);
		webview.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		webview.setWebViewClient(new webViewClient());
		webview.loadUrl(url);
	}

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_preview);
	}

	@SuppressLint("NewApi")
	private void setSettings(WebSettings setting) {
		setting.setJavaScriptEnabled(true);
		setting.setBuiltInZoomControls(true);
		setting.setDisplayZoomControls(false);
		setting.setSupportZoom(true);
		setting.setDomStorageEnabled(true);
		setting.setDatabaseEnabled(true);
		setting.setLoadWithOverviewMode(true);
		setting.setUseWideViewPort(true);
	}

	class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true cancels the navigation, so schemes such as tel: or mailto: do
			// nothing. http and https links load inside this WebView.
			if (!url.startsWith("http:") && !url.startsWith("https:")) {
				return true;
			}
			return false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Reloads whenever the activity pauses, so the page starts again when the user comes back.
		webview.reload();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Loads a blank page before finishing, which stops the current page's scripts and
			// media right away.
			webview.loadUrl("about:blank");
			this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

    public void myclick(View v){
        
        switch(v.getId()){
        case R.id.share://分享
            // The entity is null when the page was opened without isShare, so the click does
            // nothing then.
            if(shareEntity!=null){
                shareUtile.setShareEntity(shareEntity);
                shareUtile.showShareDialog();
            }
            break;
        
        }
        
    }
}
