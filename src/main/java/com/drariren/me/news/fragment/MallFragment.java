/*
 * Hosts a pull-to-refresh WebView showing the shop page. On resume it either loads the address
 * given through setData, or, when the static isNavigation flag is set, clears the flag, posts uid
 * and token to shop/index and loads the shopUrl from the reply. currentUrl tracks the last http(s)
 * address loaded so that pulling reloads it.
 */
package com.drariren.me.news.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.drariren.me.news.R;
import com.drariren.me.news.base.BaseFragment;
import com.drariren.me.news.config.TMConfig;
import com.drariren.me.news.web.HarlanWebChromeClient;
import com.drariren.me.news.widget.tmpull.PullToRefreshBase;
import com.drariren.me.news.widget.tmpull.PullToRefreshWebView;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 商城
 * @Description: 商城
 */
public class MallFragment extends BaseFragment
{
	/**
	 * Set outside this class; the next onResume reads it and resets it to false.
	 */
	public static boolean isNavigation = false;
	/**
	 * Stays about:blank until setData is called.
	 */
	private String dataUrl = "about:blank";
	/**
	 * Null until the first load; refresh, navigation and both onResume paths update it.
	 */
	private String currentUrl;
	private WebView web_content;
	@BindView(id = R.id.progressBar)
	private ProgressBar progressBar;
	@BindView(id = R.id.web_content)
	private PullToRefreshWebView pullWebView;
	
	public static MallFragment getInstance()
	{
		return new MallFragment();
	}

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle)
	{
		return inflater.inflate(R.layout.activity_mall_fragment, null);
	}
	
	@Override
	protected void initWidget(View parentView)
	{
		super.initWidget(parentView);
		// The WebView inside the pull wrapper, which all loading below goes through.
		web_content = pullWebView.getRefreshableView();
		pullWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>()
		{
			@Override
			public void onRefresh(PullToRefreshBase<WebView> refreshView)
			{
				// The indicator closes at once; page progress is shown through progressBar by the
				// chrome client.
				pullWebView.onRefreshComplete();
				web_content.loadUrl(currentUrl);
			}
		});
		
		//webview设置
		WebSettings webSettings = web_content.getSettings();
		setSettings(webSettings);
		web_content.setWebViewClient(new webViewClient());
		web_content.setWebChromeClient(new HarlanWebChromeClient(progressBar));
	}
	
	/**
	 * 设置webview属性
	 *@param setting
	 */
	@SuppressLint("NewApi")
	private void setSettings(WebSettings setting) {
		// Enables JavaScript, DOM storage and databases, and allows pinch zoom while hiding the
		// on-screen zoom buttons.
		setting.setJavaScriptEnabled(true);
		setting.setBuiltInZoomControls(true);
		setting.setDisplayZoomControls(false);
		setting.setSupportZoom(true);
		setting.setDomStorageEnabled(true);
		setting.setDatabaseEnabled(true);
		setting.setLoadWithOverviewMode(true);
		setting.setUseWideViewPort(true);
	}
	
	private class webViewClient extends WebViewClient
	{
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			boolean ret = false;
			// Returning true stops the WebView from loading links whose scheme is not http or
			// https, and leaves currentUrl unchanged.
			if(!url.startsWith("http://") && !url.startsWith("https://")){
				ret = true;
			}else{
				currentUrl = url;
				// The base WebViewClient returns false, so the WebView loads the link itself after
				// it is recorded.
				ret = super.shouldOverrideUrlLoading(view, url);
			}
			return ret;
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Reloads the current page every time the fragment pauses.
		web_content.reload();
	}
	
	@Override
	public String getName()
	{
		return "MallFragment";
	}

	@Override
	public void setData(String data)
	{
		// Only stored here; it is loaded on the next onResume when isNavigation is false.
		dataUrl = data;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		//如果不是来自底栏切换，外部进入交换界面则直接加载
		if(!isNavigation){
			currentUrl = dataUrl;
			web_content.loadUrl(dataUrl);
		}else{
			isNavigation = false;
			getDatas();
		}
	}

	@Override
	protected void getDatas()
	{
		super.getDatas();
		JSONObject jsonObj = new JSONObject();
		try
		{
			jsonObj.put("uid", readUID());
			jsonObj.put("token", readToken());
		} catch (JSONException e)
		{
			KJLoger.exception(e);
		}
		httpPost(jsonObj, TMConfig.IP + "shop/index");
	}

	@Override
	protected void onHttpSuccess(int statusCode, Header[] headers,
			JSONObject response, int httpCode)
	{
		super.onHttpSuccess(statusCode, headers, response, httpCode);
		try
		{
			// A missing status counts as -1 and takes the toast branch.
			int status = response.optInt("status", -1);
			if (status == 1)
			{
				JSONObject data = response.optJSONObject("data");
				// A missing shopUrl gives an empty string, which is still passed to loadUrl and
				// stored in currentUrl.
				String url = data.optString("shopUrl", "");
				currentUrl = url;
				web_content.loadUrl(url);
			} else
			{
				showToast(response.optString("msg", ""));
			}
		} catch (Exception e)
		{
			KJLoger.exception(e);
		}
	}
}
