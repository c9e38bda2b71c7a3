/*
 * Shows a web page in a WebView under a title bar and intercepts taps on product-detail and
 * my-goods links. Those links open in IndianaActivity when the user is logged in; otherwise a
 * login dialog appears. initWidget adds a HotScript bridge, registers this activity as the web
 * client's listener and loads the start page. Link handling then runs through
 * shouldOverrideUrlLoading.
 */
package com.drariren.me.news.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;

import com.drariren.me.news.R;
import com.drariren.me.news.base.WebActivity;
import com.drariren.me.news.config.TMConfig;
import com.drariren.me.news.js.HotScript;
import com.drariren.me.news.web.WebLoadListener;

import org.kymjs.kjframe.utils.KJLoger;

/**
 * @category 云购活动
 *
 */
public class PurchaseActivity extends WebActivity implements WebLoadListener {

    public void setRootView() {
        setContentView(R.layout.activity_indiana);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        setTitleText("云购");

        // Page scripts reach the HotScript bridge under the exact name "andriod", so the string
        // must stay as it is.
        webview.addJavascriptInterface(new HotScript(this), "andriod");
        webViewClient.setListener(this);
        webview.loadUrl(getParamsUrl(TMConfig.IP));
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        KJLoger.debug("url:" + url);
        String path = url.substring(url.lastIndexOf('/'));
        if (path.startsWith("/detail-id-") || url.endsWith("/my/goods.html")) {
            if (isLogin()) {
                Intent intent = new Intent(view.getContext(), IndianaActivity.class);
                intent.putExtra("url", getParamsUrl(url));
                startActivity(intent);
            }else {
                showLoginDialog();
            }
            // Returning true marks the link as handled here whether or not the user was logged in,
            // and false leaves every other URL to the WebView.
            return true;
        }
        return false;
    }


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinished(WebView view, String url) {

    }

    @Override
    public void onReceivedErro(WebView view, int errorCode, String description, String failingUrl) {

    }

    

}
