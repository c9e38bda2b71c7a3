/*
 * Exposes methods to JavaScript running in a WebView. gotoinfo logs the id the page passes and
 * forwards it to the Callback given through setCallback. If no callback has been set, it does
 * nothing more.
 */
package com.drariren.me.news.js;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.drariren.me.news.listener.Callback;

import org.kymjs.kjframe.utils.KJLoger;

/**
 * 热点新闻
 * 
 * 
 */
public class HotScript {
	public static final String HOT_NEWS = "andriod";
	private Context context;
	private Callback callback;
    public HotScript(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void goDetail(String id){
    }
    
    @JavascriptInterface
    public void gotoinfo(String id){
    	KJLoger.debug("热点JS回调：" + id);
    	if(callback != null){
    		callback.onCallback(id);
    	}
    }
    /**
     * 设置Callback对象
     *
     * @param callback gotoinfo()被调用时回调
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }
    
}
