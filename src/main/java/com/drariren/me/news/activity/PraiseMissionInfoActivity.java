/*
 * Shows one like-collecting task for the ad whose id arrives in the "ads_id" intent extra.
 * onCreate binds the views, styles the arc progress view, builds a ShareUtiles whose success
 * callback reports the share to the server, and then calls getData. getData posts an encrypted
 * request to "ads/adsticket", decrypts the reply, and fills in the progress, the allowed share
 * platforms, the voucher list, the user's voucher code and the shop details. The refresh button
 * and the voucher adapter's callback both run it again. The share fields that getData stores are
 * read later by the share click, so they stay null until a load succeeds.
 */
package com.drariren.me.news.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.drariren.me.news.R;
import com.drariren.me.news.adapter.VoucherListAdapter;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.config.TMConfig;
import com.drariren.me.news.entity.ShareEntity;
import com.drariren.me.news.utils.Base64;
import com.drariren.me.news.utils.ShareUtiles;
import com.drariren.me.news.utils.TMStringUtils;
import com.drariren.me.news.widget.ArchedView;
import com.drariren.me.news.widget.MissionRelaoutInfo;
import com.drariren.me.news.widget.TMAnimReLayout;
import com.drariren.me.news.widget.oversroll.OverScrollView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.SystemTool;

/**
 * 用户赞任务详情页
 */

@SuppressLint({ "ResourceAsColor", "ClickableViewAccessibility" })
public class PraiseMissionInfoActivity extends BaseActivity implements
        View.OnClickListener {

    private ImageView adc_pic;
    // The scroll target used by runnable; nothing else reads it.
    TextView horizontal_line;
    private TextView percentage;
    private TextView need_persons;
    private TextView valid_date;
    private TextView status_text;
    private TextView company;
    private TextView address;
    private TextView rule;
    private Button share;
    private ArchedView arched_view;
    private ImageView qrcode_img;
    private TextView no_info;
    private Button preview;
    Button refresh_home;
    private Button back_popularize;
    private RelativeLayout barcode_layout;
    private LinearLayout consult_layout;
    private TMAnimReLayout call;

    private ListView voucher_list;
    private KJBitmap kjBitmap;
    // Only a successful getData sets this, from the shop's contact_tel, and the call panel's dial
    // button reads it.
    String phone;
    VoucherListAdapter adapter;
    Context context;
    // Replaced by a new list on every successful load and handed to the adapter built in that same
    // load.
    ArrayList<HashMap<String, String>> ticketlist;
    AlertDialog dialog1;
    // ///////////////场景分享
    Platform renren;
    Platform qzone;
    Platform weibo;
    Platform weixin;
    Platform weixinfriend;
    Platform douban;
    Platform qq;
    Platform weixinpengyou;
    Platform yixin;
    Platform tengxunweibo;
    Platform wangyi;
    HashMap<String, Boolean> sharlist;
    // ///////////////////////
    String ads_id;
    private MissionRelaoutInfo main;
    private ShareUtiles shareUtiles;
    OverScrollView scrollview;
    // Share text, image and link from the last successful load; onClick copies them into a fresh
    // ShareEntity each time the share button is pressed.
    String title, text, imageurl, url;
    private String wxID;
    String location;
    // //////////////////数据
    boolean isShow = false;
    
    // Scrolls the scroll view so that the horizontal line's top edge meets the top of the
    // viewport. It is handed to VoucherListAdapter, which decides when it runs.
    public Runnable runnable = new Runnable(){    
        @Override    
        public void run() {    
             
            // getTop is the offset from the parent's top edge, and it is used directly as the
            // scroll offset.
            int top = horizontal_line.getTop();  
           
            scrollview.scrollTo(0, top);  
        }    
    }; 

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取传递过来的数据
        ads_id = getIntent().getStringExtra("ads_id");
        context = this;
        // Must run before initView, because initView dereferences the fields that this fills.
        findViewById();// 查找控件
        initView();
        // Created before getData because the load's success handler calls resetPlats and the
        // setShow methods on it. The callback passes the channel of a finished share to
        // sharesuccess.
        shareUtiles = new ShareUtiles(this,
                new ShareUtiles.ShareListenerCallback() {

                    @Override
                    public void shareSuccess(ShareEntity shareEntity,
                            int channel) {
                        sharesuccess(channel);

                    }
                });
        getData();
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_praisemission_info);
    }

    // An overload with no arguments. The calls inside pass an id, so they resolve to the
    // framework's findViewById.
    protected void findViewById() {
        adc_pic = (ImageView) findViewById(R.id.adc_pic);
        horizontal_line = (TextView) findViewById(R.id.horizontal_line);
        percentage = (TextView) findViewById(R.id.percentage);
        need_persons = (TextView) findViewById(R.id.need_persons);
        valid_date = (TextView) findViewById(R.id.valid_date);
        status_text = (TextView) findViewById(R.id.status_text);
        company = (TextView) findViewById(R.id.company);
        address = (TextView) findViewById(R.id.address);
        share = (Button) findViewById(R.id.share);
        back_popularize = (Button) findViewById(R.id.back_popularize);
        arched_view = (ArchedView) findViewById(R.id.arched_view);
        qrcode_img = (ImageView) findViewById(R.id.qrcode_img);
        preview = (Button) findViewById(R.id.preview);
        no_info = (TextView) findViewById(R.id.no_info);
        voucher_list = (ListView) findViewById(R.id.voucher_list);
        barcode_layout = (RelativeLayout) findViewById(R.id.barcode_layout);
        main = (MissionRelaoutInfo) findViewById(R.id.main);
        // Any touch on the main layout goes to MyOnTmTouchListener, which folds the call panel
        // away if it is open.
        main.setListener(new MyOnTmTouchListener());
        call = (TMAnimReLayout) findViewById(R.id.call);
        refresh_home = (Button) findViewById(R.id.refresh_home);
        scrollview = (OverScrollView) findViewById(R.id.scrollview);
    }

    protected void initView() {
        back_popularize.setOnClickListener(this);
        share.setOnClickListener(this);
        refresh_home.setOnClickListener(this);
        kjBitmap = new KJBitmap();
        arched_view.setWidth(50);
        arched_view.setDegreeY(7.2f);
        arched_view.setAngle(60);
        arched_view.setProgressBgColor(0xffe6e6e6);
        arched_view.setProgressFrontColor(0xffff681d);
        // The panel's second child dials the shop. ACTION_DIAL opens the dialer with the number
        // filled in but places no call. If no load has succeeded yet, phone is still null when
        // this runs.
        call.getChildAt(1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + phone));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.share:// 分享
            // The entity is built at click time from whatever the last load stored, so a reload
            // between clicks changes what gets shared.
            ShareEntity shareEntity = new ShareEntity();
            shareEntity.type = "ads";
            shareEntity.adsId = ads_id;
            shareEntity.title = title;
            shareEntity.msg = text;
            shareEntity.imageurl = imageurl;
            shareEntity.url = url;
            shareEntity.wxID = wxID;
            shareUtiles.setShareEntity(shareEntity);
            // 弹出分享图标选择框
            shareUtiles.showShareDialog();
            break;

        case R.id.back_popularize:
            finish();
            break;
        case R.id.refresh_home:
            // Reloads everything: the progress, share settings, voucher list, voucher code and
            // shop block are all rewritten on success.
            getData();
            break;

        default:
            break;
        }
    }

    public void getData() {
        // Replaced with an empty map on every load.
        sharlist = new HashMap<String, Boolean>();
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ads_id", ads_id);
            jsonObj.put("uid", readUID());
            jsonObj.put("token", readToken());
        } catch (JSONException e1) {
            KJLoger.exception(e1);
        }

        RequestParams params = new RequestParams();
        KJLoger.debug("post: ads_id=" + ads_id);
        // Request encoding: JSON text, then its bytes, then DES encryption, then Base64, all sent
        // as the single form field "alldata". Both success handlers undo it in the reverse order,
        // Base64 decode and then DES decrypt.
        params.put("alldata", Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj
                .toString().getBytes())));

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(TMConfig.IP + "ads/adsticket", params,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        // The dialog opens in onStart and closes in onFinish, which runs after
                        // either success or failure, so it never stays open.
                        showProgressDialog("努力加载中...");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            JSONObject datas) {
                        super.onSuccess(statusCode, headers, datas);
                        try {

                            KJLoger.debug("datas" + datas);
                            // A reply without "alldata" leaves the page unchanged and shows no
                            // message.
                            if (datas.has("alldata")) {
                                String realContent = datas
                                        .getString("alldata");
                                byte[] de = Base64.decode(realContent);

                                realContent = TMStringUtils.DES.decrypt(de);
                                KJLoger.debug("结果:" + realContent);
                                JSONObject object = new JSONObject(realContent);
                                String msg = object.getString("msg");
                                int status = object.getInt("status");
                                // Only status 1 updates the page. Any other status just shows the
                                // server's msg.
                                if (status == 1) {
                                    ticketlist = new ArrayList<HashMap<String, String>>();
                                    JSONObject data = object
                                            .getJSONObject("data");
                                    String ads_url = data.getString("ads_pic");
                                    kjBitmap.display(adc_pic, ads_url, 0, 0,
                                            R.drawable.icon_nopic);
                                    // Missing counts default to "0", which lands in the need == 0
                                    // branch below.
                                    String need_personsstr = data
                                            .optString("need_persons", "0");
                                    float need = Float
                                            .parseFloat(need_personsstr);
                                    float vote = Float.parseFloat(data
                                            .optString("vote_nums", "0"));

                                    int is_get = data.optInt("is_get", 0);

                                    need_persons.setText("3.集满" + need_personsstr
                                            + "个赞可获得一下奖品");
                                    // -----------圆形百分比
                                    if (need == 0) {
                                        percentage.setText("100%");
                                        arched_view.setRatio(1.0f);// 设置进度比率
                                    } else {
                                        // Example: 3 votes of 8 needed gives 0.375, shown as 37%.
                                        // 10 votes of 8 gives 1.25, which is clamped to 1 and
                                        // shown as 100%. A negative count is clamped to 0.
                                        float ratio = vote / need;// 得到完成比
                                        if (ratio >= 1) {
                                            ratio = 1.00f;
                                        } else if (ratio <= 0) {
                                            ratio = 0;
                                        }
                                        KJLoger.debug("进度:" + ratio);

                                        // The int cast truncates rather than rounds, so 0.999
                                        // shows as 99%.
                                        percentage.setText((int) (ratio * 100)
                                                + "%");
                                        arched_view.setRatio(ratio);// 设置进度比率
                                    }
                                    // ------------双微场景分享

                                    JSONObject data2 = object
                                            .getJSONObject("data");
                                    JSONObject share_plat = data2
                                            .getJSONObject("share_plat");
                                    // Clears the choices left by the previous load first. After
                                    // that, each platform is hidden unless its flag is exactly 1,
                                    // and a missing flag counts as 0.
                                    shareUtiles.resetPlats();
                                    int qzone = share_plat.optInt("qzone", 0);
                                    int micromessenger = share_plat.optInt(
                                            "micromessenger", 0);
                                    int circleoffriends = share_plat.optInt(
                                            "circleoffriends", 0);
                                    int webp = share_plat.optInt("webp", 0);

                                    // The keys map to setters in this order: qzone to
                                    // setShowQQSpace, micromessenger to setShowMicroFriends,
                                    // circleoffriends to setShowMicroCircle, webp to
                                    // setShowQQFriends.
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
                                    // Missing share fields become empty strings, not null, once a
                                    // load has succeeded.
                                    title = data.optString("share_title", "");
                                    text = data.optString("share_msg", "");
                                    imageurl = data.optString("share_pic", "");
                                    url = data.optString("share_url", "");
                                    // When there is no "interface" object, or it has no app_id,
                                    // wxID gets the same fixed default string.
                                    JSONObject iface = data.optJSONObject("interface");
                                    wxID = iface == null ? "YOUR_WECHAT_APP_ID"
                                            : iface.optString("app_id", "YOUR_WECHAT_APP_ID");
                                    // The listener reads url when it is clicked, not when it is
                                    // set, so it always opens the link from the latest load. It
                                    // passes no isShare extra, so PreviewActivity keeps its share
                                    // button hidden.
                                    preview.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {

                                            Intent it = new Intent(context,
                                                    PreviewActivity.class);

                                            Bundle bundle = new Bundle();
                                            bundle.putString("url", url);
                                            it.putExtras(bundle);

                                            startActivity(it);

                                        }
                                    });
                                    // ---------券列表
                                    JSONArray ticket = data
                                            .getJSONArray("ticket");
                                    for (int i = 0; i < ticket.length(); i++) {
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        JSONObject ject = (JSONObject) ticket
                                                .get(i);
                                        map.put("tid", ject.getString("tid"));
                                        map.put("type", ject.getString("type"));
                                        map.put("value", ject.getString("value"));
                                        map.put("freenums",
                                                ject.getString("freenums"));
                                        map.put("desc", ject.getString("desc"));
                                        ticketlist.add(map);
                                    }
                                    // user_ticket and its qrcode and valid_date are required even
                                    // when is_get is -1 and the block stays hidden.
                                    JSONObject user_ticket = data
                                            .getJSONObject("user_ticket");
                                    String qrcode = user_ticket
                                            .getString("qrcode");
                                    String valid_dates = user_ticket
                                            .getString("valid_date");
                                    int statuss = user_ticket.optInt("status",
                                            0);
                                    // Only -1 hides the voucher-code block. Any other value shows
                                    // it, including the default 0 used when is_get is absent.
                                    if (is_get == -1) {
                                        barcode_layout.setVisibility(View.GONE);
                                    } else {
                                        barcode_layout.setVisibility(View.VISIBLE);
                                        // ---------最底部券详情
                                        if (!qrcode.equals("") && !qrcode.isEmpty()) {
                                            kjBitmap.display(qrcode_img, qrcode,
                                                    0, 0, R.drawable.icon_nopic);
                                        } else {
                                            qrcode_img
                                                    .setImageResource(R.drawable.icon_nopic);
                                        }
                                        valid_date
                                                .setText("使用凭证:请于"
                                                        + valid_dates + "前使用");
                                        // -1 shows the "unused" text. Every other value, including
                                        // the default 0, shows the "used" text.
                                        status_text
                                                .setText(statuss == -1 ? "未使用"
                                                        : "已使用");
                                    }
                                    // --------店家信息
                                    JSONObject customer = data
                                            .getJSONObject("customer");
                                    phone = customer.getString("contact_tel");
                                    String companystr = customer
                                            .getString("company");
                                    String addressstr = customer
                                            .getString("address");
                                    location = customer.getString("location");
                                    company.setText(companystr);
                                    address.setText(addressstr);

                                    if (!"".equals(location)
                                            && location.contains(",")) {
                                        String[] split = location.split(",");
                                        double lat = Double.valueOf(split[0]);
                                        double lng = Double.valueOf(split[1]);
                                    }

                                    // ----------设置适配器，显示卷列表
                                    adapter = new VoucherListAdapter(
                                            PraiseMissionInfoActivity.this,
                                            ticketlist, is_get, callback,runnable);
                                    voucher_list.setAdapter(adapter);
                                } else {
                                    showToast(msg);
                                }
                            }
                        } catch (JSONException e) {
                            KJLoger.exception(e);
                        } catch (IOException e) {
                            KJLoger.exception(e);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                        // A network or HTTP failure shows the retry toast and leaves the last good
                        // data on screen.
                        showToast("连接失败，请检查网络或重试!");
                        KJLoger.debug("JSONObject errorResponse",
                                "errorResponse=" + errorResponse
                                        + ",statusCode=" + statusCode);
                    }

                    @Override
                    public void onFinish() {

                        closeProgressDialog();
                    }
                });
    }

    // The adapter calls click to have the whole page reloaded through getData.
    VoucherListAdapter.Callback callback = new VoucherListAdapter.Callback() {

        @Override
        public void click() {// 刷新页面信息
            getData();
        }
    };

    // Inflates one share cell, sets its icon as the image view's background and sets its caption.
    // The cell has no parent, so the caller has to attach it.
    public View getShareItem(ViewGroup.MarginLayoutParams params, int imgId, String msg) {
        LinearLayout item = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.share_item_01, null);
        ImageView iv = (ImageView) item.findViewById(R.id.share_item_img);
        iv.setBackgroundResource(imgId);
        TextView tv = (TextView) item.findViewById(R.id.share_item_txt);
        tv.setText(msg);
        return item;
    }

    /**
     * 分享成功完成通知后台
     */
    private void sharesuccess(int channel) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ads_id", ads_id);
            jsonObj.put("uid", readUID());
            jsonObj.put("token", readToken());
            jsonObj.put("channel", channel);
            jsonObj.put("phone_type", "android");
            jsonObj.put("version", SystemTool.getAppVersionName(aty));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        RequestParams params = new RequestParams();
        KJLoger.debug("ads_id=" + ads_id + ",channel=" + channel);

        params.put("alldata", Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj.toString()
                .getBytes())));

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(TMConfig.IP + "ads/sharesuccess", params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        // Shown in onStart and closed in onFinish, just like in the load.
                        showProgressDialog("分享中...");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            JSONObject datas) {
                        super.onSuccess(statusCode, headers, datas);
                        try {
                            KJLoger.debug("datas" + datas);

                            if (datas.has("alldata")) {
                                String realContent = datas.getString("alldata");
                                KJLoger.debug("" + realContent);
                                byte[] de = Base64.decode(realContent);

                                realContent = TMStringUtils.DES.decrypt(de);
                                JSONObject object = new JSONObject(realContent);
                                int status = object.getInt("status");

                                // Status 1 shows a fixed success toast. Any other status shows the
                                // server's msg, which must be present or the JSONException is only
                                // printed.
                                if (status == 1) {
                                    showToast(context, "分享成功！",
                                            Toast.LENGTH_LONG);
                                } else {
                                    String msg = object.getString("msg");
                                    showToast(context, msg, Toast.LENGTH_LONG);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                        showToast(context, "连接失败，请检查网络或重试!", Toast.LENGTH_LONG);

                    }

                    @Override
                    public void onFinish() {
                        closeProgressDialog();
                    }

                });
    }

    // Acts only while the call panel is showing, so touches while it is hidden do nothing. It sets
    // the panel's action flag to false and then runs handleAnim.
    private class MyOnTmTouchListener implements MissionRelaoutInfo.OnTmTouchListener {
        @Override
        public void hand(View v, MotionEvent event) {
            if (call.isShow()) {
                call.setAction(false);
                call.handleAnim();
            }
        }
    }
}
