/*
 * Shows one reward task's detail page for the task id passed in the "missionId" intent extra, and
 * lets a logged-in user join the task in a web page or share it. initWidget binds the views and
 * calls getInfo, which posts the task id, uid and token to ads/detail under request code 1113.
 * Pulling the scroll view down sends the same request again. onHttpSuccess routes replies by
 * request code: doHttpGetInfo fills the labels and banner, stores the fields later read by the
 * click handlers, and picks which share platforms the ShareUtiles dialog offers. sharesuccess, the
 * callback given to ShareUtiles, reports a share to ads/sharesuccess under code 1115, and that
 * reply sets result 100 carrying missionId for the calling activity.
 */
package com.drariren.me.news.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drariren.me.news.R;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.config.Constans;
import com.drariren.me.news.config.TMConfig;
import com.drariren.me.news.entity.ShareEntity;
import com.drariren.me.news.utils.KJBitmapUtile;
import com.drariren.me.news.utils.ShareUtiles;
import com.drariren.me.news.utils.TMUtile;
import com.drariren.me.news.widget.oversroll.ToastView;
import com.drariren.me.news.widget.tmpull.PullToRefreshBase;
import com.drariren.me.news.widget.tmpull.PullToRefreshScrollView;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.utils.KJLoger;

public class AwardsActivity extends BaseActivity {
    private TextView activity_price;
    private Button participation;
    private Button share;
    private ImageView banner_img;
    private TextView residue_number, name;
    private TextView validity_time;
    private RelativeLayout activity_rule;
    private RelativeLayout activity_step;
    private PullToRefreshScrollView refresh_scrollview;
    /**
     * Sent as ads_id in both requests; stays 0 when the extra is absent.
     */
    private long missionId = 0;
    private KJBitmap kjBitmap;
    /**
     * Reused by the rule and step clicks; the participation branch declares its own local Intent
     * instead.
     */
    Intent intent;

    /**
     * These fields stay null (ads_type stays 0) until the first successful detail reply, so a
     * click before that passes null extras.
     */
    private String title;
    private String imageurl;
    private String text;
    private String url;
    private String wxID;
    private int ads_type;
    String task_regular;
    String task_step;
    private ShareUtiles shareUtiles;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_awards_info);
    }

    @Override
    public void initData() {
        super.initData();
        try {
            // getLongExtra returns the default 0 when the caller did not supply missionId.
            missionId = getIntent().getLongExtra("missionId", 0);
            // ShareUtiles is built once here, so its platform settings carry over between detail
            // refreshes; sharesuccess receives the shared entity and a channel number.
            shareUtiles = new ShareUtiles(this, this::sharesuccess);
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }

    @Override
    public void initWidget() {
        super.initWidget();
        setTitleText("有奖活动");
        residue_number = (TextView) findViewById(R.id.residue_number);
        activity_price = (TextView) findViewById(R.id.activity_price);

        banner_img = (ImageView) findViewById(R.id.banner_img);

        name = (TextView) findViewById(R.id.name);
        validity_time = (TextView) findViewById(R.id.validity_time);

        activity_rule = (RelativeLayout) findViewById(R.id.activity_rule);
        activity_step = (RelativeLayout) findViewById(R.id.activity_step);
        refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.refresh_scrollview);

        participation = (Button) findViewById(R.id.participation);
        share = (Button) findViewById(R.id.share);

        activity_rule.setOnClickListener(this);
        activity_step.setOnClickListener(this);
        participation.setOnClickListener(this);
        share.setOnClickListener(this);

        // The shared bitmap loader is fetched once and later used to load the banner image.
        kjBitmap = KJBitmapUtile.getInstance().getKjBitmap();

        refresh_scrollview
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        // getInfo only queues the post, so the refresh is marked complete right
                        // away and the page is updated later, when doHttpGetInfo runs.
                        getInfo();
                        refresh_scrollview.onRefreshComplete();
                    }
                });
        // First load of the details when the widgets are ready.
        getInfo();
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            // Uses the url and ads_type stored by the last detail reply.
            case R.id.participation:
                if (isLogin()) {
                    Intent intent = new Intent(ctx, WebMissionActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("ads_type", ads_type);
                    startActivity(intent);
                } else {
                    showLoginDialog();
                }


                break;
            case R.id.share:
                if (isLogin()) {
                    ShareEntity shareEntity = new ShareEntity();
                    // adsId is a string, so the long id is concatenated with "" and later sent
                    // back as ads_id by sharesuccess.
                    shareEntity.adsId = missionId + "";
                    shareEntity.title = title;
                    shareEntity.imageurl = imageurl;
                    shareEntity.msg = text;
                    shareEntity.url = url;
                    shareEntity.type = "apply";
                    shareEntity.wxID = wxID;

                    shareUtiles.setShareEntity(shareEntity);
                    shareUtiles.showShareDialog();
                } else {
                    showLoginDialog();
                }
                break;
            case R.id.activity_rule:
                // Extras go under the exact keys "task" and "titile"; the receiving activity must
                // read the same keys.
                intent = new Intent(ctx, CustomWebViewActivity.class);
                intent.putExtra("task", task_regular);
                intent.putExtra("titile", "活动规则");
                startActivity(intent);
                break;
            case R.id.activity_step:
                intent = new Intent(ctx, CustomWebViewActivity.class);
                intent.putExtra("task", task_step);
                intent.putExtra("titile", "活动步骤");
                startActivity(intent);
                break;
        }
    }

    private void getInfo() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ads_id", missionId);
            jsonObj.put("uid", readUID());
            jsonObj.put("token", readToken());
        } catch (JSONException e1) {
            KJLoger.exception(e1);
        }
        // Code 1113 must match the case in onHttpSuccess that routes this reply to doHttpGetInfo.
        httpPost(jsonObj, TMConfig.IP + "ads/detail", 1113);
    }

    /**
     * The channel handed over by ShareUtiles is forwarded unchanged; the reply is routed by code
     * 1115.
     */
    private void sharesuccess(ShareEntity shareEntity, int channel) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ads_id", shareEntity.adsId);
            jsonObj.put("uid", readUID());
            jsonObj.put("token", readToken());
            jsonObj.put("channel", channel);
        } catch (JSONException e1) {
            KJLoger.exception(e1);
        }
        httpPost(jsonObj, TMConfig.IP + "ads/sharesuccess", 1115);
    }

    /**
     * 网络返回成功后的数据
     *
     * @param statusCode
     * @param headers
     * @param response
     * @param httpCode
     */
    @Override
    protected void onHttpSuccess(int statusCode, Header[] headers,
                                 JSONObject response, int httpCode) {
        super.onHttpSuccess(statusCode, headers, response, httpCode);

        // These codes are the request identifiers passed to httpPost, not HTTP status codes.
        switch (httpCode) {
            case 1113:
                doHttpGetInfo(response);
                break;
            case 1115:
                doHttpShareSuccessCallback(response);
                break;
            default:
                break;
        }
    }

    public void doHttpGetInfo(JSONObject response) {
        try {
            // Only status 1 counts as success; a missing status defaults to 0 and takes the error
            // branch.
            if (response.optInt("status", 0) == 1) {
                JSONObject data = response.getJSONObject("data");
                if (data == null) {
                    showToast("数据获取失败");
                    return;
                }
                // Any is_on other than 1, including a missing one read as 0, disables both
                // buttons, but the rest of the page is still filled.
                if (data.optInt("is_on") != 1) {
                    showToast(ctx, "活动已结束！", 0);
                    participation.setEnabled(false);
                    share.setEnabled(false);
                }
                String start_time_ymd = data.optString("start_time_ymd");
                String close_time_ymd = data.optString("close_time_ymd");

                // 4 is the length of the label "有效期：", and the length covers both dates plus the
                // hyphen; for example, two 10-character dates give 21 characters starting at index
                // 4.
                TMUtile.setText(validity_time, "有效期：" + start_time_ymd + "-" +
                        close_time_ymd, 4, start_time_ymd.length() + 1 + close_time_ymd.length());
                String free_times = data.optString("free_times", "--");

                // The label "剩余次数：" has 5 characters and the length adds 1 for "次"; a count of "3"
                // marks 2 characters from index 5. A missing count shows "--".
                TMUtile.setText(residue_number, "剩余次数：" + free_times + "次", 5, free_times.length() + 1);
                String ads_price = data.optString("ads_price", "0");
                // Same layout as above: 5 label characters, then the price plus "元"; a missing
                // price shows "0".
                TMUtile.setText(activity_price, "活动单价：" + ads_price + "元", 5, ads_price.length() + 1);

                task_regular = data.optString("task_regular", "--");
                task_step = data.optString("task_step", "--");
                name.setText(data.optString("customer_name"));
                // ads_type arrives as a string and is parsed. An empty or non-numeric value throws
                // here, the outer catch takes over, and the fields below are not set.
                ads_type = Integer.parseInt(data.optString("ads_type"));
                url = data.optString("ads_url");
                imageurl = data.optString("ads_pic");
                title = data.optString("welTitle");
                text = data.optString("welDesc");
                // The app id used for sharing comes from the nested "interface" object of the
                // reply.
                wxID = data.optJSONObject("interface").optString("app_id", "WX_APP_ID_PLACEHOLDER");
                // A missing is_login, read as -1, writes false under ISLOGIN and asks the user to
                // log in.
                if (data.optInt("is_login", -1) == -1) {
                    writeShare("ISLOGIN", false);
                    showToast("请登录");
                }
                // A non-empty image url is loaded scaled to the screen width with icon_nopic as
                // the fallback; otherwise icon_nopic is shown directly.
                if (!imageurl.equals("") && !imageurl.isEmpty()) {
                    kjBitmap.display(banner_img, imageurl, (int) Constans.SCREEN_WIDTH, 0, R.drawable.icon_nopic);
                } else {
                    banner_img.setVisibility(View.VISIBLE);
                    banner_img.setImageResource(R.drawable.icon_nopic);
                }

                // A missing can_join reads as 0 and also disables joining.
                int can_join = data.optInt("can_join");
                if (can_join == 0) {
                    participation.setEnabled(false);
                }

                int can_shared = data.optInt("can_shared");
                // Only -1 disables sharing; a missing can_shared reads as 0 and keeps sharing on.
                if (can_shared == -1) {
                    share.setEnabled(false);
                } else {
                    JSONObject share_plat = data.optJSONObject("share_plat");
                    // Because shareUtiles lives across refreshes, its platform flags are reset
                    // before this reply turns platforms off.
                    shareUtiles.resetPlats();

                    // Each platform stays visible only when its flag is exactly 1; a missing flag
                    // reads as 0 and hides it.
                    int qzone = share_plat.optInt("qzone", 0);
                    int micromessenger = share_plat.optInt("micromessenger", 0);
                    int circleoffriends = share_plat.optInt("circleoffriends", 0);
                    int webp = share_plat.optInt("webp", 0);
                    int weibo = share_plat.optInt("weibo");

                    if (qzone != 1) {
                        shareUtiles.setShowQQSpace(false);
                    }

                    if (micromessenger != 1) {
                        shareUtiles.setShowMicroFriends(false);
                    }

                    if (circleoffriends != 1) {
                        shareUtiles.setShowMicroCircle(false);
                    }

                    if (webp != 1) {
                        shareUtiles.setShowQQFriends(false);
                    }

                    if (weibo != 1) {
                        shareUtiles.setShowSinaWeibo(false);
                    }

                    // The WX share and copy entries are always hidden on this page, whatever the
                    // reply says.
                    shareUtiles.setShowWXShare(false);
                    shareUtiles.setShowCope(false);


                }


            } else {
                // getString throws if msg is missing, and the catch below then swallows it without
                // a toast.
                String msg = response.getString("msg");
                showToast(ctx, msg, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doHttpShareSuccessCallback(JSONObject response) {
        try {
            if (response.optInt("status", 0) == 1) {
                JSONObject data = response.getJSONObject("data");
                String point = data.optString("point");
                // A point of "0" shows no toast; any other value, even an empty string, is shown.
                if (!"0".equals(point)) {
                    ToastView.makeText(aty, point, 1.5).show();
                }
                Intent intent = new Intent();
                intent.putExtra("missionId", missionId);
                // Result 100 with missionId tells the caller which task was shared; it is
                // delivered whenever this activity later finishes.
                setResult(100, intent);
                showToast(ctx, "分享成功！", 1);

            } else {
                String msg = response.getString("msg");
                showToast(ctx, msg, 1);
            }
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }
}
