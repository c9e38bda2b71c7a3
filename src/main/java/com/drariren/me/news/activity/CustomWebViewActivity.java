/*
 * Renders the HTML string from the "task" extra in a WebView under the title taken from the
 * "titile" extra.
 */
package com.drariren.me.news.activity;

import android.webkit.WebView;

import com.drariren.me.news.R;
import com.drariren.me.news.base.BaseActivity;

/**
 * 显示活动规则/活动步骤（服务器下发的html文本）
 */
public class CustomWebViewActivity extends BaseActivity {
	WebView webv;

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_agreement);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		// 调用方的extra名就是"titile"
		setTitleText(getIntent().getStringExtra("titile"));
		String task = getIntent().getStringExtra("task");
		webv = (WebView) findViewById(R.id.webv);
		webv.getSettings().setDefaultTextEncodingName("utf-8");
		// A null base URL with utf-8 encoding is used, and a null task becomes an empty string, so
		// a missing extra shows a blank page.
		webv.loadDataWithBaseURL(null, task == null ? "" : task, "text/html", "utf-8", null);
	}
}
