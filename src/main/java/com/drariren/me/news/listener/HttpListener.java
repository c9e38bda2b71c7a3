/*
 * Receives HTTP request events: start, finish, failure, or success carrying a JSONObject.
 */
package com.drariren.me.news.listener;

import org.json.JSONObject;

/**
 * Http请求回调接口
 */
public interface HttpListener {
	
	public void onSuccess(JSONObject obj);

	public void onFailure();

	public void onStart();

	public void onFinish();
}
