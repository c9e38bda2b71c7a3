/*
 * Shows one of two server pages in a WebView, picked by the int extra "is" from the launching
 * intent. A value of 1 loads the about-us article and 2 loads the app guide, both built on
 * TMConfig.IP. The nested client keeps http and https navigation inside the view.
 */
package com.drariren.me.news.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.drariren.me.news.R;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.config.TMConfig;

public class AboutActivity extends BaseActivity {
    WebView webv;
    TextView title;
    String url = TMConfig.IP + "article/index-article-aboutus.html";
    String yindaourl = TMConfig.IP + "article/index-article-appguide.html";
    int type;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_about);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        webv = (WebView) findViewById(R.id.webv);
        title = (TextView) findViewById(R.id.title);
        // getExtras() must not be null. A missing "is" key reads as 0, so neither branch runs and
        // the WebView stays empty.
        type = getIntent().getExtras().getInt("is");
        webv.setWebViewClient(new webViewClient());
        if (type == 1) {
            setTitleText("关于我们");
            webv.getSettings().setDefaultTextEncodingName("utf-8");
            webv.loadDataWithBaseURL(url, null, "text/html", "utf-8", null);
            webv.loadUrl(url);
        } else if (type == 2) {
            setTitleText("新手引导");
            webv.getSettings().setDefaultTextEncodingName("utf-8");
            webv.loadDataWithBaseURL(yindaourl, null, "text/html", "utf-8", null);
            webv.loadUrl(yindaourl);
        }
    }

    class webViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load http and https links itself; any other scheme,
            // such as a tel: link, returns true and is dropped because nothing here handles it.
            return !(url.startsWith("http:") || url.startsWith("https:"));
        }
    }
}
