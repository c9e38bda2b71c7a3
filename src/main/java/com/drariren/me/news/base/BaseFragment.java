/*
 * Base fragment that gives each screen the same tools: encrypted request posting, preference reads
 * and writes, a shared toast, a progress dialog, a login prompt and an overlay for when there is
 * no network. httpPost encrypts the payload and posts it. The response handler routes each stage
 * to the overridable onHttpStart, onHttpSuccess, onHttpFailure and onHttpFinish hooks through the
 * frag field, and the default hooks open and close the progress dialog. refresh checks the active
 * tab and connectivity before calling the subclass's getDatas, and the overlay's retry button
 * calls refresh again.
 */
package com.drariren.me.news.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.avos.avoscloud.AVAnalytics;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.drariren.me.news.R;
import com.drariren.me.news.activity.LoginActivity;
import com.drariren.me.news.activity.MainActivity;
import com.drariren.me.news.config.Constans;
import com.drariren.me.news.utils.Base64;
import com.drariren.me.news.utils.TMStringUtils;
import com.drariren.me.news.widget.CustomProgressDialog;
import com.drariren.me.news.widget.custom.DisNetWidget;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.KJFragment;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.kymjs.kjframe.utils.SystemTool;

/**
 * Frag基类
 * 
 */
@SuppressLint("NewApi")
public abstract class BaseFragment extends KJFragment {

	/**
	 * Subclasses supply this name.
	 */
	public abstract String getName();
	/**
	 * Set in onAttach, so preference, toast and dialog helpers only work once the fragment is
	 * attached.
	 */
	protected BaseActivity context;
	/**
	 * Holds this fragment so the anonymous HTTP handler can call the hooks that subclasses
	 * override.
	 */
	protected BaseFragment frag;
	/**
	 * Read by onHttpStart; set to false to send requests without a progress dialog.
	 */
	protected boolean isShowProgress = true;
	protected CustomProgressDialog progressDialog;
	protected AlertDialog loginDialog;
	protected RelativeLayout contentLayout;
	protected DisNetWidget disNetWidget;
	
    // 该页面对应的tab下标
 	protected int indexTab;
 	
 	protected boolean isLoadMore = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		frag = this;
	}

	@Override
	public void onAttach(Activity activity) {
		// The host must be a BaseActivity; any other activity makes this cast throw
		// ClassCastException.
		context = (BaseActivity) activity;
		super.onAttach(activity);
	}

	/**
	 * 写入轻量型数据库
	 * 
	 * @param key
	 * @param object
	 */
	protected void writeShare(String key, Object object) {
		// Null values and types other than Boolean, String and Integer are silently ignored, so
		// nothing is written for them.
		if (object != null) {
			if (object instanceof Boolean) {
				PreferenceHelper.write(context, "drariren", key,
						((Boolean) object).booleanValue());
			} else if (object instanceof String) {
				PreferenceHelper.write(context, "drariren", key, (String) object);
			}else if (object instanceof Integer) {
				PreferenceHelper.write(context, "drariren", key, ((Integer) object).intValue());
			}
		}
	}

	protected boolean readShareBoolean(String key, boolean defaultValue) {
		return PreferenceHelper.readBoolean(context, "drariren", key,
				defaultValue);
	}
	
	protected int readShareInt(String key, int defaultValue){
		return PreferenceHelper.readInt(context, "drariren", key,
				defaultValue);
	}

	protected String readShareString(String key, String defaultValue) {

		return PreferenceHelper.readString(context, "drariren", key, defaultValue);
	}

	/**
	 * Stored values are Base64 text of DES ciphertext. An empty value is returned as is; if
	 * decoding or decryption throws, the stored text is returned unchanged.
	 */
	public String readToken() {
		String token = PreferenceHelper.readString(context,
				"drariren", "kUTOKEN_KEY",
				"");
		try {
			if (!"".equals(token)) {
				byte[] bytes = Base64.decode(token);
				token = TMStringUtils.DES.decrypt(bytes);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return token;
	}

	/**
	 * Decodes the stored user id the same way readToken decodes the token.
	 */
	public String readUID() {
		String uid = PreferenceHelper.readString(context,
				"drariren", "kUID_KEY",
				"");
		try {
			if (!"".equals(uid)) {
				byte[] bytes = Base64.decode(uid);
				uid = TMStringUtils.DES.decrypt(bytes);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uid;
	}

	public String readPhone() {
		String phone = PreferenceHelper.readString(context,
				"drariren", "kPHONE_KEY",
				"");
		try {
			if (!"".equals(phone)) {
				byte[] bytes = Base64.decode(phone);
				phone = TMStringUtils.DES.decrypt(bytes);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return phone;
	}

	public boolean isLogin() {
		return (PreferenceHelper.readBoolean(context,
				"drariren", "ISLOGIN", false));
	}

	// -------toast相关
	static protected Toast mToast = null;

	protected void showToast(String msg) {
		showToast(context, msg, Toast.LENGTH_LONG);
	}

	/**
	 * The Toast is built with the context given on the first call and later calls only change its
	 * text and duration.
	 */
	protected void showToast(Context context, String text, int duration) {
		if (mToast == null) {
			mToast = Toast.makeText(context, text, duration);
		} else {
			mToast.setText(text);
			mToast.setDuration(duration);
		}
		mToast.show();
	}

	/**
	 * The dialog is built once with the first content; later calls dismiss it if it is showing and
	 * show it again. An empty content falls back to the default loading text, and the text is set
	 * after show().
	 */
	protected void showProgress(String content) {
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(context,
					content, R.anim.runing_anim);
		}
		else
		{
			if(progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
		}
		
			String message = content;
			if (TextUtils.isEmpty(message)) {
				message = "加载中...";
			}
			progressDialog.show();
		progressDialog.setContent(message);
	}

	protected void closeProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	
	@Override
	public void onDestroy() {
		// Dismisses dialogs still on screen so they do not outlive the fragment's host window.
		closeProgress();
		if (loginDialog != null && loginDialog.isShowing()) {
			loginDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * The dialog is built once and reused. It is not cancelable, so the user must pick login or
	 * cancel.
	 */
	public void showLoginDialog() {
		if (loginDialog == null) {
			loginDialog = new AlertDialog.Builder(getActivity()).create();
			loginDialog.show();
			loginDialog.setCancelable(false);
			// AlertDialog installs its own layout when first shown, so the custom layout is set
			// after show() to replace it.
			loginDialog.getWindow().setContentView(R.layout.login_dialog);

			loginDialog.getWindow().findViewById(R.id.login)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), LoginActivity.class);
							// Started with request code 100, so the login result comes back to
							// this fragment's onActivityResult.
							startActivityForResult(intent, 100);
							loginDialog.dismiss();
							  
						}
					});
			loginDialog.getWindow().findViewById(R.id.quxiao)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							loginDialog.dismiss();

						}
					});

		} else {
			loginDialog.show();
		}
	}
	
	protected void httpPost(JSONObject json , String url ){
		httpPost(json, url, Constans.DEFAULT_HTTP_CODE) ;
	}
	
	/**
	 * The JSON gets the platform, the app version and a key made from the current milliseconds
	 * mapped to "*", so no two payloads are identical. The whole object is then DES-encrypted,
	 * Base64-encoded and sent as the form field alldata, with a 5000 ms timeout.
	 */
	protected void httpPost(JSONObject json , String url ,final int httpCode){
		//判空
		if(json==null){
			// A null argument still yields a request carrying the three added fields.
			json = new JSONObject() ;
		}
		try {
			json.put("phone_type", "android") ;
			json.put("version", SystemTool.getAppVersionName(context));
			json.put(System.currentTimeMillis()+"", "*") ;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		KJLoger.debug("请求url:"+url+"\n请求参数:"+json);
		RequestParams params = new RequestParams();
		params.put("alldata", Base64.encodeBytes(TMStringUtils.DES.encrypt(json.toString().getBytes()))) ;
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(5000);
		client.post(url, params ,new JsonHttpResponseHandler(){

			@Override
			public void onStart() {
				super.onStart();
				frag.onHttpStart(httpCode);
			}

			// Only a failure with a JSON body shows the connection toast; the string-body failure
			// below just logs.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				showToast("连接失败，请检查网络或重试!");
				frag.onHttpFailure(httpCode);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				KJLoger.debug(responseString);
				frag.onHttpFailure(httpCode);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				JSONObject obj = null ;
				// Only responses with an alldata field reach onHttpSuccess. The decrypted object
				// is passed on, or the raw response if decoding, decryption or parsing failed.
				if(response.has("alldata")){
					try {
						String encryptData = response.optString("alldata");
                        byte[] bytes = Base64.decode(encryptData);
                        encryptData = TMStringUtils.DES.decrypt(bytes);
						obj = new JSONObject(encryptData);
						KJLoger.debug("请求码httpRequestCode:"+httpCode+",请求数据:"+obj);
					} catch (Exception e) {
						KJLoger.exception(e);
					} 
					if(obj!=null){
						frag.onHttpSuccess(statusCode, headers, obj,httpCode);
					}else{
						frag.onHttpSuccess(statusCode, headers, response,httpCode);
					}
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after success or failure, so the default onHttpFinish always closes the
				// progress dialog.
				frag.onHttpFinish(httpCode);
			}
		}) ;
	}
	
	protected void onHttpFinish(int httpRequestCode) {
		closeProgress();
	}

	protected void onHttpFailure(int httpRequestCode) {
		closeProgress();
	}

	protected void onHttpSuccess(int statusCode, Header[] headers,JSONObject response, int httpRequestCode) {
	}

	protected void onHttpStart(int httpRequestCode) {
		// Example: with isShowProgress true, every request opens the dialog with the loading text
		// and onHttpFinish closes it.
		if (isShowProgress) {
			showProgress("拼命加载中...");
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		AVAnalytics.onFragmentEnd(this.getClass().getSimpleName());
		try{
			if(disNetWidget!=null)
			{
				disNetWidget.stopAnim();
			}
		}catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		AVAnalytics.onFragmentStart(this.getClass().getSimpleName());
		
	}
	
	/**
	 * The root view must contain a RelativeLayout with id make_content. The overlay is added on
	 * top of it at full size, and its retry button calls refresh.
	 */
	public void initDisNetSetting(View root)
	{
		contentLayout = (RelativeLayout)root.findViewById(R.id.make_content);
		
		disNetWidget = new DisNetWidget(getActivity());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		disNetWidget.setLayoutParams(params);
		disNetWidget.setListener(new DisNetWidget.NetListener() {
			
			@Override
			public void reLink(View view) {
				refresh();
				
			}
		});
		contentLayout.addView(disNetWidget);
	}
	
	public void refresh()
	{
		try {
		// The host is cast to MainActivity; any failure, including a cast error, is caught and
		// logged. When the tab matches, a connection triggers getDatas, and no connection only
		// switches the overlay to its offline state.
		if(((MainActivity)context).getNextTab()==indexTab)
		{	
			if(SystemTool.checkNet(getActivity()))
			{ 
				if(disNetWidget!=null)
				{
					disNetWidget.setNetStatus(true);
				}
				getDatas();
			}
			else
			{
				if(disNetWidget!=null)
				{
					disNetWidget.setNetStatus(false);
				}
			}
		}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}
	
	protected void getDatas()
	{
		
	}
	
	
	public void setData(String data)
	{
	}
	
	/**
	 * Returns this so the tab index can be set while the fragment is being created.
	 */
	public BaseFragment setIndexTab(int indexTab)
	{
		this.indexTab = indexTab;
		return this;
	}
}
