/*
 * Base screen that the other activities extend. After the layout is set, it finds the shared title
 * bar and exposes null-tolerant setters for it. It keeps small values in the "drariren" preference
 * store, and wraps HTTP POST so the request JSON is DES-encrypted and Base64-encoded into one
 * "alldata" form field, with replies decoded the same way. Each request's lifecycle goes to
 * overridable hooks (onHttpStart, onHttpSuccess, onHttpFailure, onHttpFinish), which by default
 * open and close a shared progress dialog. It also provides a login prompt whose result reaches
 * doLoginSuccess, a reused toast, and an optional destroy listener.
 */
package com.drariren.me.news.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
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
import com.drariren.me.news.widget.tmpull.PullToRefreshBase;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.KJActivityStack;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.kymjs.kjframe.utils.SystemTool;

public abstract class BaseActivity extends KJActivity {

	protected Handler mHandler = null;

	/**
	 * Application context assigned in onCreate, so it is null until super.onCreate has run in a
	 * subclass.
	 */
	protected Context ctx;
	
	/**
	 * navigation_bar, titleTv and goBack are assigned only in initWidget and stay null when the
	 * layout lacks the matching ids, which is why every title setter checks for null first.
	 */
	protected View navigation_bar;
	
	protected TextView titleTv;
	
	protected ImageView goBack;
	
	/**
	 * Replaced with a fresh dialog on every showLoginDialog call; the click listeners dismiss
	 * whichever instance is current.
	 */
	protected AlertDialog loginDialog;

	protected CustomProgressDialog progressDialog;
	
	/**
	 * The int carried by each constant is exposed through getValue; setTitleBarTheme switches on
	 * the constant itself, not on this value.
	 */
	public enum Theme{
		BLACK(1), WHITE(2);

	    private final int value;

	    public int getValue() {
	      return value;
	    }

	    private Theme(int value){
	      this.value = value;
	    }
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this.getApplicationContext();
	}
	
	/**
	 * A null title is shown as empty text instead of being passed to the TextView.
	 */
	public void setTitleText(String title){
		if(titleTv != null){
			titleTv.setText(title == null ? "" : title);
		}
	}
	
	public void setTitleTextColor(int color){
		if(titleTv != null){
			titleTv.setTextColor(color);
		}
	}
	
	public void setTitleBarBg(int color){
		if(navigation_bar != null){
			navigation_bar.setBackgroundColor(color);
		}
	}
	
	public void setGoBackImg(int resId){
		if(goBack != null){
			goBack.setImageResource(resId);
		}
	}
	
	/**
	 * BLACK uses the title colour as background with white text; WHITE inverts this over a
	 * background of 0x00000000, whose zero alpha makes the bar fully transparent. A null theme
	 * throws NullPointerException at the enum switch.
	 */
	public void setTitleBarTheme(Theme theme){
		switch (theme) {
		case BLACK:
			setTitleBarBg(getResources().getColor(R.color.title_color));
			setTitleTextColor(getResources().getColor(R.color.white));
			setGoBackImg(R.drawable.drariren_title_arrowleft_02);
			break;
		case WHITE:
			setTitleBarBg(0x00000000);
			setTitleTextColor(getResources().getColor(R.color.title_color));
			setGoBackImg(R.drawable.drariren_title_arrowleft_01);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Both footer states get the same text, so the footer reads the same whatever state it is in.
	 */
	public void setFooterTips(PullToRefreshBase view) {
		view.setFooterTips("已经到底咯", "已经到底咯", getResources()
				.getDrawable(R.drawable.refresh_loading_icon));
	}

	
	/**
	 * Registers this activity as the back button's click listener, so taps arrive in widgetClick;
	 * title setters do nothing until this has run.
	 */
	@Override
	public void initWidget() {
		super.initWidget();
		titleTv = (TextView) findViewById(R.id.title);
		goBack = (ImageView) findViewById(R.id.goback);
		navigation_bar = findViewById(R.id.title_bar);
		if(goBack != null){
			goBack.setOnClickListener(this);
		}
	}
	
	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch(v.getId()){
		case R.id.goback:
			// If a MainActivity instance is still in the activity stack, finishing this screen is
			// enough to go back. Otherwise skipActivity is called to navigate to MainActivity.
			KJActivityStack stack = KJActivityStack.create();
			if(stack.findActivity(MainActivity.class) != null){
				finish();
			} else {
				skipActivity(aty, MainActivity.class);
			}
			break;
		default:break;
		}
	}

	/**
	 * Only Boolean, String and Integer values are stored; null and any other type, for example a
	 * Long, are dropped without notice.
	 */
	protected void writeShare(String key, Object value) {
		if(value != null){
			if(value instanceof Boolean){
				PreferenceHelper.write(aty, "drariren", key, ((Boolean)value).booleanValue());
			} else if(value instanceof String){
				PreferenceHelper.write(aty, "drariren", key, (String)value);
			} else if(value instanceof Integer){
				PreferenceHelper.write(aty, "drariren", key, ((Integer)value).intValue());
			}
		}
	}
	
	protected boolean readShareBoolean(String key, boolean defaultValue) {
		return PreferenceHelper
				.readBoolean(aty, "drariren", key, defaultValue);
	}
	
	protected int readShareInt(String key, int defaultValue) {
		return PreferenceHelper
				.readInt(aty, "drariren", key, defaultValue);
	}
	
	protected String readShareString(String key, String defaultValue) {
		return PreferenceHelper
				.readString(aty, "drariren", key, defaultValue);
	}
	
	/**
	 * The stored value is Base64 text of DES ciphertext. An empty string means no value and is
	 * returned unchanged. If decoding or decrypting throws, the exception is printed and the
	 * still-encoded stored text is returned, because token is reassigned only after decrypt
	 * succeeds.
	 */
	public String readToken() {
		String token = PreferenceHelper.readString(aty, "drariren", "kUTOKEN_KEY", "");
		try {
			if (!"".equals(token)) {
				byte[] de = Base64.decode(token);
				token = TMStringUtils.DES.decrypt(de);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return token;
	}
	
	/**
	 * Same decode-and-decrypt path as readToken, applied to the kUID_KEY entry.
	 */
	public String readUID() {
		String uid = PreferenceHelper.readString(aty, "drariren", "kUID_KEY", "");
		try {
			if (!"".equals(uid)) {
				byte[] de = Base64.decode(uid);
				uid = TMStringUtils.DES.decrypt(de);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uid;
	}
	
	/**
	 * Same decode-and-decrypt path as readToken, applied to the kPHONE_KEY entry.
	 */
	public String readPhone() {
		String phone = PreferenceHelper.readString(aty, "drariren", "kPHONE_KEY", "");
		try {
			if (!"".equals(phone)) {
				byte[] de = Base64.decode(phone);
				phone = TMStringUtils.DES.decrypt(de);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return phone;
	}
	
	/**
	 * Reads only the stored ISLOGIN flag and does not check whether a token is present.
	 */
	public boolean isLogin() {
		return PreferenceHelper.readBoolean(aty, "drariren", "ISLOGIN", false);
	}
	
	/**
	 * 显示加载框
	 * @param str 要显示的内容，如果为空，则显示默认内容
	 */
	protected void showProgressDialog(String str) {
		// The dialog is built once and reused; if it is already open, it is dismissed and shown
		// again so the new text replaces the old.
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(this, str,
					R.anim.runing_anim);
		} else if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// The constructor may receive an empty str, but setContent runs after show and replaces it
		// with the default text.
		if (TextUtils.isEmpty(str)) {
			str = "加载中...";
		}
		progressDialog.show();
		progressDialog.setContent(str);
	}

	/**
	 * 关闭加载框
	 */
	protected void closeProgressDialog() {
		// Does nothing when no dialog exists or it is already closed, so the success, failure and
		// finish paths can all call it.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the onResume call so the analytics library sees matching pause and resume
		// events for each activity.
		AVAnalytics.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AVAnalytics.onResume(this);
	}

	/**
	 * Static, so one Toast is shared by all activities; a new message replaces the visible text
	 * rather than queuing behind it.
	 */
	private static Toast mToast = null;

	@Override
	protected void onDestroy() {
		// The listener runs before the dialog is closed and before the framework's own teardown.
		if(onDestroyListener != null){
			onDestroyListener.onDestroy();
		}
		closeProgressDialog();
		super.onDestroy();
	}
	
	public void showToast(String str) {
		showToast(this, str, Toast.LENGTH_LONG);
	}

	public void showToast(String str, int length) {
		showToast(this, str, length);
	}

	/**
	 * The context is used only when the shared Toast is first created; later calls reuse that
	 * Toast and ignore context.
	 */
	public void showToast(Context context, String str, int length) {
		if (mToast == null) {
			mToast = Toast.makeText(context, str, length);
		} else {
			mToast.setText(str);
			mToast.setDuration(length);
		}
		mToast.show();
	}

	protected void httpPost(JSONObject parms, String url) {
		httpPost(parms, url, Constans.DEFAULT_HTTP_CODE);
	}
	
	/**
	 * A null parms becomes an empty object. phone_type, version and a key named by the current
	 * millisecond time (value "*") are added, so two calls with identical parms still send
	 * different bodies. httpCode is passed unchanged to every hook so a subclass can tell its
	 * requests apart.
	 */
	protected void httpPost(JSONObject parms, String url, final int httpCode) {
		if (parms == null) {
			parms = new JSONObject();
		}

		try {
			parms.put("phone_type", "android");
			parms.put("version", SystemTool.getAppVersionName(this));
			parms.put(System.currentTimeMillis()+"", "*");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		KJLoger.debug("请求url:" + url + "\n请求参数:" + parms.toString());

		RequestParams params = new RequestParams();

		// The whole JSON string, not each field, is encrypted and sent as a single form field
		// named alldata.
		params.put("alldata", Base64.encodeBytes(TMStringUtils.DES.encrypt(parms.toString().getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(5000);
		// Callbacks cast aty to BaseActivity so the hooks overridden by the subclass run; the
		// client timeout above is 5000 ms.
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				((BaseActivity) aty).onHttpStart(httpCode);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// Only failures that come with a JSON body show this toast; the String variant
				// below only logs the body.
				showToast("连接失败，请检查网络或重试!");
				((BaseActivity) aty).onHttpFailure(httpCode);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				KJLoger.debug(responseString);
				((BaseActivity) aty).onHttpFailure(httpCode);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				JSONObject obj = null;
				// A reply without an alldata field never reaches onHttpSuccess, though onFinish
				// still fires. If decoding or parsing fails, obj stays null and the raw response
				// is passed instead, so onHttpSuccess can receive either shape.
				if (response.has("alldata")) {
					try {
						String realContent = response.optString("alldata");
						byte[] de = Base64.decode(realContent);
						realContent = TMStringUtils.DES.decrypt(de);
						obj = new JSONObject(realContent);
						KJLoger.debug("请求码httpRequestCode:" + httpCode + ",请求数据:" + obj);
					} catch (Exception e) {
						KJLoger.exception(e);
					}
					if (obj != null) {
						((BaseActivity) aty).onHttpSuccess(statusCode, headers, obj, httpCode);
					} else {
						((BaseActivity) aty).onHttpSuccess(statusCode, headers, response, httpCode);
					}

				}
				
			}

			@Override
			public void onFinish() {
				super.onFinish();
				((BaseActivity) aty).onHttpFinish(httpCode);
			}
		});
	}
	
	/**
	 * Deprecated variant whose callbacks and alldata decoding repeat httpPost's.
	 */
	@Deprecated
	protected void testHttpPost(JSONObject parms, String url, final int httpCode) {
		if (parms == null) {
			parms = new JSONObject();
		}

		try {
			parms.put("phone_type", "android");
			parms.put("version", SystemTool.getAppVersionName(this));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		KJLoger.debug("请求url:" + url + "\n请求参数:" + parms.toString());

		RequestParams params = new RequestParams();

		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(5000);
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				((BaseActivity) aty).onHttpStart(httpCode);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				showToast("连接失败，请检查网络或重试!");
				((BaseActivity) aty).onHttpFailure(httpCode);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				KJLoger.debug(responseString);
				((BaseActivity) aty).onHttpFailure(httpCode);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				JSONObject obj = null;
				if (response.has("alldata")) {
					try {
						String realContent = response.optString("alldata");
						byte[] de = Base64.decode(realContent);
						realContent = TMStringUtils.DES.decrypt(de);
						obj = new JSONObject(realContent);
						KJLoger.debug("请求码httpRequestCode:" + httpCode + ",请求数据:" + obj);
					} catch (Exception e) {
						KJLoger.exception(e);
					}
					if (obj != null) {
						((BaseActivity) aty).onHttpSuccess(statusCode, headers, obj, httpCode);
					} else {
						((BaseActivity) aty).onHttpSuccess(statusCode, headers, response, httpCode);
					}

				}
				
			}

			@Override
			public void onFinish() {
				super.onFinish();
				((BaseActivity) aty).onHttpFinish(httpCode);
			}
		});
	}

	/**
	 * Default hook closes the progress dialog; a subclass that overrides it should call super or
	 * close the dialog itself.
	 */
	protected void onHttpFinish(int httpCode) {
		closeProgressDialog();
	}

	/**
	 * Also closes the dialog; because closeProgressDialog ignores a closed dialog, a later
	 * onHttpFinish does no harm.
	 */
	protected void onHttpFailure(int httpCode) {
		closeProgressDialog();
	}

	/**
	 * Empty default. object is either the decrypted alldata JSON or, when decryption failed, the
	 * raw response.
	 */
	protected void onHttpSuccess(int statusCode, Header[] headers,
			JSONObject object, int httpCode) {

	}

	protected boolean isLoadMore = true;

	/**
	 * Set to false before calling httpPost to keep onHttpStart from opening the progress dialog.
	 */
	protected boolean isShowProgress = true;

	protected void onHttpStart(int httpCode) {
		if (isShowProgress) {
			showProgressDialog("拼命加载中...");
		}

	}

	/**
	 * Colours characters from start (inclusive) to end (exclusive) in the opaque colour
	 * 0xffff681d. Indices outside msg make setSpan throw IndexOutOfBoundsException.
	 */
	public void setText(TextView view, String msg, int start, int end) {
		SpannableString msp = new SpannableString(msg);
		msp.setSpan(new ForegroundColorSpan(0xffff681d), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(msp);
	}
	
	public void showLoginDialog(){
		if(loginDialog != null && loginDialog.isShowing()){
			loginDialog.dismiss();
		}
		this.loginDialog = new AlertDialog.Builder(aty).create();
		// show() comes before setContentView because AlertDialog builds its window content when
		// first shown, which would replace a layout set earlier.
		loginDialog.show();
		loginDialog.getWindow().setContentView(
				LayoutInflater.from(aty).inflate(R.layout.login_dialog,
						null));
		((TextView) loginDialog.getWindow().findViewById(R.id.login))
				.setText("登录");
		((TextView) loginDialog.getWindow().findViewById(R.id.quxiao))
				.setText("取消");
		loginDialog.getWindow().findViewById(R.id.login)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(aty,
								LoginActivity.class);
						// LoginActivity's result comes back through onActivityResult, which checks
						// only resultCode and ignores the request code 1000.
						startActivityForResult(intent, 1000);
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
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any finished sub-activity whose resultCode equals LOGIN_SUCCESS triggers doLoginSuccess,
		// whatever request started it.
		if(resultCode == Constans.LOGIN_SUCCESS){
			doLoginSuccess();
		}
	}
	
	/**
	 * Empty hook for subclasses to refresh their state once login succeeds.
	 */
	protected void doLoginSuccess(){
		
	}
	
	public interface OnDestroyListener{
		void onDestroy();
	}
	
	/**
	 * Holds a single listener; setOnDestroyListener replaces any earlier one, and passing null
	 * disables the callback.
	 */
	protected OnDestroyListener onDestroyListener;
	
	public void setOnDestroyListener(OnDestroyListener onDestroyListener) {
		this.onDestroyListener = onDestroyListener;
	}

	
}
