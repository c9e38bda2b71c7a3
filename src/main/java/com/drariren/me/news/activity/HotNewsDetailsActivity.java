/*
 * Shows one hot-news article and rewards its reading. initWidget posts the detail request, and its
 * response fills a WebView, the like/hate counts, an advert, a recommended task and a list of
 * similar news. Every server reply comes back through onHttpSuccess, keyed by the request code
 * that was passed to httpPost. Share taps first ask the server for permission, using the share
 * code as the request code, and only then open the share action. The read-point request is sent
 * once both conditions hold: the valid_times timer has fired (isTime) and the share row has been
 * scrolled into view (isScrollLoaction); whichever comes second sends it.
 */
package com.drariren.me.news.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drariren.me.news.R;
import com.drariren.me.news.adapter.HotInfoAdapter;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.config.Constans;
import com.drariren.me.news.config.TMConfig;
import com.drariren.me.news.entity.ShareEntity;
import com.drariren.me.news.utils.KJBitmapUtile;
import com.drariren.me.news.utils.ShareUtiles;
import com.drariren.me.news.utils.TMUtile;
import com.drariren.me.news.web.TMWebViewClient;
import com.drariren.me.news.web.WebLoadListener;
import com.drariren.me.news.widget.MyListView;
import com.drariren.me.news.widget.MyScrollView;
import com.drariren.me.news.widget.custom.RoundRectImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;

public class HotNewsDetailsActivity extends BaseActivity implements
		WebLoadListener {

	private MyScrollView scrollview;
	private ImageButton shareTitle;
	private LinearLayout nativeLayout;
	private LinearLayout sharePlatformLayout;
	private WebView webview;
	private RadioGroup radioGroup;
	private RadioButton likeRadiobtn;
	private RadioButton sickRadiobtn;
	private MyListView listview;
	private ImageButton wechatShare;
	private ImageButton wechatmomentsShare;
	private ImageButton qqShare;
	private ImageButton moreShare;
	private RelativeLayout recommendAds;
	private LinearLayout recommendLayout;
	private RoundRectImageView missionImg;
	private TextView missionTitle;
	private TextView missionPrice;
	private ImageView adImg;
	private HotInfoAdapter adapter;

	private ShareUtiles shareUtiles;
	private ArrayList<Map<String, Object>> list;

	/**
	 * These share codes double as HTTP request codes, so onHttpSuccess can tell share replies
	 * (101–199) apart from the fixed codes 1113–1116.
	 */
	private final int SHARE_QQ = 101;
	private final int SHARE_QZONE = 102;
	private final int SHARE_WEIBO = 103;
	private final int SHARE_COPE = 104;
	private final int SHARE_WECHAT = 105;
	private final int SHARE_WECHATMOMENTS = 106;
	private final int SHARE_MORE = 199;
	/**
	 * News id kept as a string; a missing "news_id" extra gives "0".
	 */
	private String id;
	/**
	 * 1 means like and 2 means hate; doHttpLikeCallback reads it to choose which count to
	 * overwrite.
	 */
	private int type = 1;
	private String newsDesc;
	private String newsTitle;
	private String share_img;
	private String share_url;
	/**
	 * Built lazily on the first share tap and then reused, so the share fields are copied only
	 * once.
	 */
	private ShareEntity shareEntity;
	private TMWebViewClient webViewClient;
	private Timer timer;
	/**
	 * Lets the scroll trigger fire at most once.
	 */
	private boolean isFirst = true;
	/**
	 * Set when the share row has come into view; the handler checks it when the timer fires.
	 */
	private boolean isScrollLoaction = false;
	/**
	 * Set when the read timer has fired; the scroll listener checks it when the row comes into
	 * view.
	 */
	private boolean isTime = false;
	private String wxID;
	private int validTimes;
	private TimerTask task;
	private String adsID;
	private int adsType;

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_hot_news_info);
	}

	private void findView() {
		scrollview = (MyScrollView) findViewById(R.id.scrollview);
		shareTitle = (ImageButton) findViewById(R.id.share_title);
		shareTitle.setOnClickListener(this);
		nativeLayout = (LinearLayout) findViewById(R.id.native_layout);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Pushes the native section one screen height plus 10 down, so it stays out of view until
		// onPageFinished resets the margin to 15dp.
		lp.setMargins(0, (int) (Constans.SCREEN_HEIGHT + 10.0F), 0, 0);
		nativeLayout.setLayoutParams(lp);
		sharePlatformLayout = (LinearLayout) findViewById(R.id.share_platform_layout);
		webview = (WebView) findViewById(R.id.webview);
		radioGroup = (RadioGroup) findViewById(R.id.radio_group);
		likeRadiobtn = (RadioButton) findViewById(R.id.like_radiobtn);
		sickRadiobtn = (RadioButton) findViewById(R.id.sick_radiobtn);
		listview = (MyListView) findViewById(R.id.listview);
		wechatShare = (ImageButton) findViewById(R.id.wechat_share);
		wechatmomentsShare = (ImageButton) findViewById(R.id.wechatmoments_share);
		qqShare = (ImageButton) findViewById(R.id.qq_share);
		moreShare = (ImageButton) findViewById(R.id.more_share);
		adImg = (ImageView) findViewById(R.id.ad_img);
		wechatShare.setOnClickListener(this);
		wechatmomentsShare.setOnClickListener(this);
		moreShare.setOnClickListener(this);
		qqShare.setOnClickListener(this);
		recommendLayout = (LinearLayout) findViewById(R.id.recommend_ads_layout);
		recommendAds = (RelativeLayout) findViewById(R.id.recommend_ads);
		recommendAds.setOnClickListener(this);
		missionImg = (RoundRectImageView) findViewById(R.id.mission_img);
		missionTitle = (TextView) findViewById(R.id.mission_title);
		missionPrice = (TextView) findViewById(R.id.mission_price);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		findView();
		setSettings(webview.getSettings());
		webViewClient = new TMWebViewClient();
		webViewClient.setListener(this);
		webview.setWebChromeClient(new WebChromeClient());
		webview.setWebViewClient(webViewClient);
		// list must already exist here; initData creates it, and getData's callback later fills
		// it.
		adapter = new HotInfoAdapter(list, this);
		listview.setAdapter(adapter);
		DensityUtils.getScreenH(this);
		scrollview.setScrollViewListener(new MyScrollView.ScrollViewListener() {

			@Override
			public void onScrollChanged(MyScrollView scrollView, int x, int y,
					int oldx, int oldy) {
				// Bottom edge of the share row in scroll content coordinates; for example, row top
				// 200 inside a native layout at 1200, scroll view top 0 and height 80 give 1480.
				int targetY = sharePlatformLayout.getTop()
						+ nativeLayout.getTop() + scrollView.getTop()
						+ sharePlatformLayout.getHeight();
				try {
					// y plus the screen height is the bottom of the visible area; with a 1280
					// screen and a target of 1480, this passes once y exceeds 200.
					if (y + Constans.SCREEN_HEIGHT > targetY && isFirst) {
						isFirst = false;
						isScrollLoaction = true;
						// If the timer has already run out, post now; otherwise the handler posts
						// when it fires.
						if (isTime) {
							postRedPoint();
						}
					}
				} catch (Exception e) {
					KJLoger.exception(e);
				}
			}
		});
		// The radio listener is attached before the detail arrives, so only a user tap sends a
		// vote.
		setLikeOrSick();
		getData();
	}

	@Override
	public void initData() {
		super.initData();
		id = getIntent().getIntExtra("news_id", 0) + "";
		list = new ArrayList<Map<String, Object>>();
		// The callback reports a completed share under request 1115, which onHttpSuccess passes
		// only to the base class.
		shareUtiles = new ShareUtiles(this, new ShareUtiles.ShareListenerCallback() {

			@Override
			public void shareSuccess(ShareEntity shareEntity, int channel) {
				shareUtiles.closeDialog();
				JSONObject jsonObj = new JSONObject();
				try {
					jsonObj.put("ads_id", shareEntity.adsId);
					jsonObj.put("uid", readUID());
					jsonObj.put("token", readToken());
					jsonObj.put("channel", channel);
					jsonObj.put("type", "hot");
				} catch (JSONException e1) {
					KJLoger.exception(e1);
				}
				httpPost(jsonObj, TMConfig.IP + "ads/sharesuccess",
						1115);
			}
		});
	}

	private void setLikeOrSick() {
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each check change sends a vote for the side now selected.
				if (checkedId == likeRadiobtn.getId()) {
					type = 1;
					hateLike();
				} else if (checkedId == sickRadiobtn.getId()) {
					type = 2;
					hateLike();
				}
			}
		});
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		// Every share button goes through getCanShare; share_title and more_share both open the
		// share dialog.
		switch (v.getId()) {
		case R.id.wechat_share:
			getCanShare(SHARE_WECHAT);
			break;
		case R.id.wechatmoments_share:
			getCanShare(SHARE_WECHATMOMENTS);
			break;
		case R.id.more_share:
		case R.id.share_title:
			getCanShare(SHARE_MORE);
			break;
		case R.id.qq_share:
			getCanShare(SHARE_QQ);
			break;
		case R.id.recommend_ads:
			// adsID is set once the detail has come with a task
			if (!TextUtils.isEmpty(adsID)) {
				// adsID must be numeric, because a non-numeric string makes parseLong throw
				// NumberFormatException.
				TMUtile.startMissionDetailUI(this,adsType, Long.parseLong(adsID));
			}
			break;
		}
	}

	private void getData() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("news_id", id);
			jsonObj.put("uid", readUID());
			jsonObj.put("token", readToken());
		} catch (JSONException e1) {
			KJLoger.exception(e1);
		}
		httpPost(jsonObj, TMConfig.IP + "hotspot/detail",
				1113);
	}

	/**
	 * The entity's fields come from the detail response, so they are set only if the detail loaded
	 * before the first tap.
	 */
	private void getCanShare(int shareCode) {
		if (shareEntity == null) {
			shareEntity = new ShareEntity();
			shareEntity.adsId = id;
			shareEntity.imageurl = share_img;
			shareEntity.title = newsTitle;
			shareEntity.msg = newsDesc;
			shareEntity.url = share_url;
			shareEntity.wxID = wxID;
			shareUtiles.setShareEntity(shareEntity);
		}
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", readUID());
			jsonObj.put("token", readToken());
			jsonObj.put("news_id", id);
		} catch (JSONException e1) {
			KJLoger.exception(e1);
		}
		// The share code is the request code, so the reply knows which share action to open.
		httpPost(jsonObj, TMConfig.IP + "hotspot/canshare", shareCode);
	}

	private void hateLike() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("news_id", id);
			// Vote type is sent as the word "like" or "hate" rather than the number in type.
			jsonObj.put("type", type == 1 ? "like" : "hate");
		} catch (JSONException e1) {
			KJLoger.exception(e1);
		}
		httpPost(jsonObj, TMConfig.IP + "hotspot/hatelike",
				1114);
	}

	private void postRedPoint() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", readUID());
			jsonObj.put("token", readToken());
			jsonObj.put("news_id", id);
		} catch (JSONException e1) {
			KJLoger.exception(e1);
		}
		httpPost(jsonObj, TMConfig.IP + "hotspot/readpoint",
				1116);
	}

	@Override
	protected void onHttpStart(int httpCode) {
		switch (httpCode) {
		// The background read-point request (1116) skips the base start handling; every other
		// request passes to super.
		case 1116:
			break;
		default:
			super.onHttpStart(httpCode);
			break;
		}
	}

	@Override
	protected void onHttpSuccess(int statusCode, Header[] headers,
			JSONObject response, int httpCode) {
		super.onHttpSuccess(statusCode, headers, response, httpCode);
		// Each response is routed by the request code given to httpPost; codes with no case, such
		// as 1115, get only the super call.
		switch (httpCode) {
		case 1113:
			doHttpGetDataCallback(response);
			break;
		case 1114:
			doHttpLikeCallback(response);
			break;
		case 1116:
			doHttpPostTimeCallback(response);
			break;
		case SHARE_MORE:
			doHttpCanShareCallback(response, httpCode);
			break;
		case SHARE_WECHAT:
			doHttpCanShareCallback(response, httpCode);
			break;
		case SHARE_WECHATMOMENTS:
			doHttpCanShareCallback(response, httpCode);
			break;
		case SHARE_QQ:
			doHttpCanShareCallback(response, httpCode);
			break;
		case SHARE_COPE:
			doHttpCanShareCallback(response, httpCode);
			break;
		}
	}

	/**
	 * A missing nested object (news_data, interface, recommend_ads, similarnews) throws, and the
	 * outer catch then skips every later step of the fill.
	 */
	private void doHttpGetDataCallback(JSONObject object) {
		try {
			int status = object.getInt("status");
			if (status == 1) {
				JSONObject detail = object.optJSONObject("data");
				JSONObject data = detail.optJSONObject("news_data");
				newsTitle = data.optString("news_title");
				newsDesc = data.optString("news_desc");
				// The date and the source are joined by four spaces to form the grey byline under
				// the title.
				String times = data.optString("day") + "    "
						+ data.optString("news_source");
				String content = data.optString("news_content");
				// Wraps the article body in a fixed, non-scalable viewport with styles that fit
				// images to the width, then puts the title and byline above it.
				String html = "<html><meta name=\"viewport\" content=\"width=device-width,"
						+ "initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\"/>"
						+ "<style type=\"text/css\">"
						+ "img{width:100%}"
						+ "\n"
						+ "body{"
						+ "background-color:#ffffff;"
						+ "font-size:18px;"
						+ "font-weight:normal;"
						+ "color:#404040;"
						+ "line-height:150%;"
						+ "margin:0px;"
						+ "padding:0px;"
						+ "}"
						+ "a{"
						+ "text-decoration:none;"
						+ "color:#404040;" + "}" + "\n" + "</style><body>"
						+ "<h3 style=\"font-size:22px;text-align:left;color:#000000;margin-top:20px;\">"
						+ newsTitle
						+ "</h3>"
						+ "<p style=\"font-size:14px;text-align:left;color:#999999;margin-top:-20px;\">"
						+ times + "</p>" + content + "</body></html>";
				likeRadiobtn.setText(data.optString("count_like"));
				sickRadiobtn.setText(data.optString("count_hate"));
				// A non-empty jump_url is loaded directly and the built HTML is ignored; otherwise
				// the HTML is loaded with a null base URL.
				String contentURL = data.optString("jump_url", "");
				if ("".equals(contentURL)) {
					webview.loadDataWithBaseURL(null, html, "text/html", "utf-8",
							null);
				} else {
					webview.loadUrl(contentURL);
				}
				share_img = data.optString("thumb");
				share_url = data.optString("share_url");
				wxID = detail.optJSONObject("interface").optString("app_id",
						"YOUR_WECHAT_APP_ID");
				validTimes = data.optInt("valid_times");
				try {
					// Starts the read countdown; for example, valid_times 30 schedules the message
					// after 30000 ms, and a missing value gives 0, which fires at once.
					timer = new Timer();
					task = new TimerTask() {

						@Override
						public void run() {
							Message message = new Message();
							message.what = 1;
							// The timer thread only sends a message; the handler runs the state
							// change on the thread that created it.
							handler.sendMessage(message);
						}
					};
					timer.schedule(task, validTimes * 1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Without an advert object, the ad image is hidden and gets no click handler.
				JSONObject advert = detail.optJSONObject("advert");
				if (advert != null) {
					final String title = advert.optString("title");
					final String adUrl = advert.optString("url");
					final String advertImg = advert.optString("img");
					KJBitmapUtile.getInstance().getKjBitmap()
							.display(adImg, advertImg);
					// The click opens the advert in PreviewActivity as shareable, but only when
					// the advert has a URL.
					adImg.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!TextUtils.isEmpty(adUrl)) {
								Intent intent = new Intent(ctx,
										PreviewActivity.class);
								intent.putExtra("isShare", true);
								intent.putExtra("title", title);
								intent.putExtra("url", adUrl);
								intent.putExtra("img", advertImg);
								intent.putExtra("wxID", wxID);
								startActivity(intent);
							}
						}
					});
				} else {
					adImg.setVisibility(View.GONE);
				}
				JSONObject recommend_ads = detail
						.optJSONObject("recommend_ads");
				String first_task_status = recommend_ads
						.optString("first_task_status");
				// The recommended task is shown only when first_task_status is the string "1"; any
				// other value hides the whole section and leaves adsID unset.
				if ("1".equals(first_task_status)) {
					JSONObject task = recommend_ads.optJSONObject("task");
					adsType=task.optInt("adsType",1);
					adsID=task.optString("adsID");
					missionPrice.setText("任务单价："
							+ task.optString("adsPrice", "0.00") + "元/次");
					missionTitle.setText(task.optString("adsName", ""));
					KJBitmapUtile.getInstance().getKjBitmap()
							.display(missionImg, task.optString("adsPic"));
				} else {
					recommendLayout.setVisibility(View.GONE);
				}
				JSONArray similarnews = detail.optJSONArray("similarnews");
				// Each similar news item becomes one adapter row map; rows are appended, and
				// getData runs only once.
				for (int i = 0; i < similarnews.length(); i++) {
					JSONObject news = (JSONObject) similarnews.get(i);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("news_id", news.optInt("news_id"));
					map.put("news_title", news.optString("news_title"));
					map.put("news_content", news.optString("news_content"));
					map.put("news_source", news.optString("news_source"));
					map.put("count_view", news.optString("count_view"));
					map.put("day", news.optString("day"));
					try {
						JSONArray thumb = news.optJSONArray("thumb");
						// Exactly three thumbnails give the three-image row (1002); any other
						// count gives the single-image row (1001) with the first URL, or "" when
						// there is none.
						switch (thumb.length()) {
						case 1:
							map.put("viewType", 1001);
							map.put("thumb1", thumb.optString(0, ""));
							break;
						case 3:
							map.put("viewType", 1002);
							map.put("thumb1", thumb.optString(0, ""));
							map.put("thumb2", thumb.optString(1, ""));
							map.put("thumb3", thumb.optString(2, ""));
							break;
						default:
							map.put("viewType", 1001);
							map.put("thumb1", thumb.optString(0, ""));
							break;
						}
						map.put("thumb", news.optString("day", ""));
					} catch (Exception e) {
						KJLoger.exception(e);
					}
					list.add(map);
				}
				adapter.refresh(list);
			} else {
				// Any status other than 1 shows the server's message and leaves the page empty.
				String msg = object.getString("msg");
				showToast(ctx, msg, Toast.LENGTH_LONG);
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	/**
	 * The share action opens only after the server answers status 1; otherwise its message is
	 * shown.
	 */
	private void doHttpCanShareCallback(JSONObject response, int shareCode) {
		try {
			int status = response.getInt("status");
			if (status == 1) {
				if (shareCode == SHARE_MORE) {
					shareUtiles.showHotShareDialog();
				} else if (shareCode == SHARE_QZONE) {
					shareUtiles.QQZoneShare();
				} else if (shareCode == SHARE_WEIBO) {
					shareUtiles.sinaShare();
				} else if (shareCode == SHARE_QQ) {
					shareUtiles.QQShare();
				} else if (shareCode == SHARE_COPE) {
					shareUtiles.copeUrl(ctx);
				} else if (shareCode == SHARE_WECHAT) {
					shareUtiles.wechatShare();
				} else if (shareCode == SHARE_WECHATMOMENTS) {
					shareUtiles.wechatMomentsShare();
				}
			} else {
				String msg = response.getString("msg");
				showToast(ctx, msg, Toast.LENGTH_LONG);
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	/**
	 * Success is silent; only a refusal shows the server's message.
	 */
	private void doHttpPostTimeCallback(JSONObject object) {
		try {
			int status = object.getInt("status");
			if (status != 1) {
				String msg = object.getString("msg");
				showToast(ctx, msg, Toast.LENGTH_LONG);
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	/**
	 * After a successful vote, both buttons become unclickable so the vote cannot change, and the
	 * selected side shows the server's new count ("0" if it is missing).
	 */
	private void doHttpLikeCallback(JSONObject object) {
		try {
			int status = object.getInt("status");
			if (status == 1) {
				String count = object.optJSONObject("data")
						.optString("count", "0");
				likeRadiobtn.setClickable(false);
				sickRadiobtn.setClickable(false);
				if (type == 1) {
					likeRadiobtn.setText(count);
				} else {
					sickRadiobtn.setText(count);
				}
			} else {
				String msg = object.getString("msg");
				showToast(ctx, msg, Toast.LENGTH_LONG);
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	/**
	 * JavaScript and DOM storage are enabled, and wide viewport with overview mode makes wide
	 * pages fit the screen width; zoom is allowed but the on-screen controls are hidden.
	 */
	@SuppressLint("NewApi")
	private void setSettings(WebSettings setting) {
		setting.setJavaScriptEnabled(true);
		setting.setBuiltInZoomControls(true);// 启用内置缩放
		setting.setDisplayZoomControls(false);
		setting.setSupportZoom(true);// 设置是否支持缩放
		setting.setDomStorageEnabled(true);
		setting.setDatabaseEnabled(true);
		setting.setLoadWithOverviewMode(true);
		setting.setUseWideViewPort(true);
	}

	/**
	 * The countdown is cancelled rather than paused, so time spent before leaving is lost.
	 */
	@Override
	protected void onPause() {
		if (webview != null) {
			webview.onPause();
		}
		if (timer != null) {
			timer.cancel();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// the read time cancelled at pause starts again, until it has once run out
		if (timer != null && !isTime) {
			timer = new Timer();
			task = new TimerTask() {

				@Override
				public void run() {
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			};
			// The full validTimes delay starts over, not the time that was left.
			timer.schedule(task, validTimes * 1000);
		}
	}

	@Override
	protected void onDestroy() {
		// The WebView is detached from its parent before it is destroyed.
		try {
			if (webview != null) {
				((ViewGroup) webview.getParent()).removeAllViews();
				webview.removeAllViews();
				webview.destroy();
				webview = null;
			}
			if (shareUtiles != null) {
				shareUtiles = null;
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
		super.onDestroy();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return false;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, DensityUtils.dip2px(ctx, 15.0F), 0, 0);
		nativeLayout.setLayoutParams(lp);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	}

	@Override
	public void onReceivedErro(WebView view, int errorCode,
			String description, String failingUrl) {
	}

	/**
	 * Receives the timer's message on the creating thread and marks the read time as done; the
	 * post is sent now only if the share row has already been seen.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				isTime = true;
				if (isScrollLoaction) {
					postRedPoint();
				}
			}
		}
	};
}
