/*
 * Shows a cloud-purchase web page whose address comes from the intent's url extra, using the
 * WebView and client set up by WebActivity. This class acts as the client's load listener. A
 * title-bar button switches between portrait and landscape, and onPageStarted shows that button
 * only for pages whose URL contains the buyer-id path.
 */
package com.drariren.me.news.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.drariren.me.news.R;
import com.drariren.me.news.base.WebActivity;
import com.drariren.me.news.web.WebLoadListener;

/**
 * [云购]
 *
 */
public class IndianaActivity extends WebActivity implements WebLoadListener {
	
	private Button screenChangBt;
	@Override
	public void setRootView() {
		setContentView(R.layout.activity_indiana);
	}

	
	@Override
	public void initWidget() {
		super.initWidget();
		setTitleText("云购");
        screenChangBt = (Button) findViewById(R.id.share_title);
        screenChangBt.setOnClickListener(this);
        screenChangBt.setText("横屏");
		webViewClient.setListener(this);
		// Falls back to a blank page when the url extra is missing.
		webview.loadUrl(getIntent().getExtras().getString("url", "about:blank"));
	}
	
	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		// The button label names the orientation that the next tap will switch to.
		case R.id.share_title: //切换横竖屏
	        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
	            screenChangBt.setText("横屏");
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        }else{
	        	screenChangBt.setText("竖屏");
	            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);  
	        }
			break;

		default:
			break;
		}
	}


	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning false lets the WebView load each link itself inside this screen.
		return false;
	}


	@Override
	public void onPageFinished(WebView view, String url) {
		
	}


	@Override
	public void onReceivedErro(WebView view, int errorCode, String description, String failingUrl) {
		showToast("页面加载出错");
	}


	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		String subStr = "/lottery/buyer-id-";
		// If the path is absent, indexOf gives -1 and the check runs on the whole URL, which
		// begins with a scheme, so the button hides. For .../lottery/buyer-id-5 the substring
		// starts at the match, so the button shows.
		int pathStart = url.indexOf(subStr) < 0 ? 0 : url.indexOf(subStr);
		if (url.substring(pathStart).startsWith("/lottery/buyer-id-")) {
			screenChangBt.setVisibility(View.VISIBLE);
		}else{
			screenChangBt.setVisibility(View.GONE);
		}
	}
}
