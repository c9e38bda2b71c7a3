/*
 * Shows the user agreement page from TMConfig.IP in a WebView with JavaScript turned on, keeping
 * http and https navigation inside the view.
 */
package com.drariren.me.news.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drariren.me.news.R;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.config.TMConfig;

public class AgreementActivity extends BaseActivity {
    WebView webv;
    String url = TMConfig.IP + "article/index-article-appagreement.html";

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_agreement);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        setTitleText("用户协议");
        webv = (WebView) findViewById(R.id.webv);
        webv.setWebViewClient(new webViewClient());
        webv.getSettings().setJavaScriptEnabled(true);
        webv.loadUrl(url);
    }

    class webViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView follow web links itself; other schemes return true
            // and are neither loaded nor handled here.
            return !(url.startsWith("http:") || url.startsWith("https:"));
        }
    }
}
