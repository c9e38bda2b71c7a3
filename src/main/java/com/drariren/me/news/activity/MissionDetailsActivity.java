/*
 * Shows one mission's details and runs the flow for sharing it. initWidget issues the detail
 * request, and its response fills the labels, loads the preview page and picks which share
 * platforms stay visible. Tapping share posts ads/take. A successful reply opens the share dialog,
 * and ShareUtiles reports completion back into sharesuccess, whose response shows points and sets
 * result code 100 for the list screen. If the server asks for a location first, a dialog runs
 * LocationUitls, posts the province and city, stores the province, then retries the share. Every
 * request goes through httpPost, and its reply comes back in onHttpSuccess keyed by an integer
 * request code.
 */
package com.drariren.me.news.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drariren.me.news.R;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.config.TMConfig;
import com.drariren.me.news.entity.ShareEntity;
import com.drariren.me.news.utils.LocationUitls;
import com.drariren.me.news.utils.ShareUtiles;
import com.drariren.me.news.utils.ShowFirstDialog;
import com.drariren.me.news.widget.oversroll.ToastView;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.KJActivityStack;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.kymjs.kjframe.utils.SystemTool;

/**
 *  任务详情 Acitvity 
 */
public class MissionDetailsActivity extends BaseActivity {
    /**
     * Stays 0 when the intent carries no extra; it is sent as ads_id in the detail, take and
     * sharesuccess requests.
     */
    private long missionId =0;//传递进来的上个界面的missionID
    private ImageView show_detail_iv;
    private TextView share_tv;
    private WebView webview;
    /**
     * Request code for ads/take. The other requests use the literal codes 1113 (detail), 1115
     * (share success) and 1112 (area update), which onHttpSuccess switches on.
     */
    public static final int HTTP_REQ_SHARE_MISSION = 203;
    private TextView area,rule,price,times;
    private HashMap<String, Boolean> sharlist;
    private RelativeLayout rule_group;
    private ShareUtiles shareUtiles;
    /**
     * Kept in a field so onPause can cancel the points toast if the screen is left while it is
     * showing.
     */
    private ToastView toastView;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_mission_detail);
    }

    @Override
    public void initData() {
        super.initData();
        // Allocated here, before the detail response runs, because doHttpGetMissionInfoCallback
        // clears it.
        sharlist = new HashMap<String, Boolean>();
        try {
            missionId = getIntent().getLongExtra("missionId", 0);
            KJLoger.debug("missionId:" + missionId);
        } catch (Exception e) {
            KJLoger.exception(e);
        }
        // The callback passes the platform's channel id to sharesuccess, which reports the
        // finished share to the server.
        shareUtiles = new ShareUtiles(this, new ShareUtiles.ShareListenerCallback() {
            @Override
            public void shareSuccess(ShareEntity shareEntity, int sharechannelid) {
                MissionDetailsActivity.this.sharesuccess(sharechannelid);
            }
        });
    }

    @Override
    public void initWidget() {
        super.initWidget();
        setTitleText("任务详情");
        show_detail_iv = (ImageView) findViewById(R.id.show_detail_iv);
        show_detail_iv.setOnClickListener(this);
        share_tv = (TextView) findViewById(R.id.share_tv);
        share_tv.setOnClickListener(this);
        findViewById(R.id.rl).setOnClickListener(this);
        rule_group = (RelativeLayout) findViewById(R.id.rule_group);
        rule_group.setOnClickListener(this);
        webview = (WebView) findViewById(R.id.webview);
        setSettings(webview.getSettings());
        webview.setWebViewClient(new TMWebViewClient());
        // Returning true consumes every long press, so the WebView never runs its default
        // long-press handling.
        webview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        area = (TextView) findViewById(R.id.area);
        rule = (TextView) findViewById(R.id.rule);
        price = (TextView) findViewById(R.id.price);
        times = (TextView) findViewById(R.id.times);
        // Called last because its response writes to the views looked up above.
        getMissionDetailByHttp();
    }

    private void setSettings(WebSettings setting) {
        setting.setJavaScriptEnabled(true);
        setting.setBuiltInZoomControls(true);// 设置显示缩放按钮
        setting.setDisplayZoomControls(false);// 隐藏webview缩放按钮
        setting.setSupportZoom(true);// 支持缩放
        setting.setDomStorageEnabled(true);//开启 DOM storage API 功能
        setting.setDatabaseEnabled(true);   //开启 database storage API 功能
        setting.setLoadWithOverviewMode(true);
        setting.setUseWideViewPort(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        webview.reload();
        // toastView is only assigned after a share success that carried points, hence the null
        // check.
        if(toastView!=null){
            toastView.cancel();
        }
    }

    private class TMWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only http and https links get the default handling; any other scheme returns true,
            // so the WebView does not load it.
            if ((url.startsWith("http://") || url.startsWith("https://"))) {
                return super.shouldOverrideUrlLoading(view, url);
            } else {
                return true;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // Back blanks the page, then finishes if MainActivity is already in the KJ activity stack;
        // otherwise it goes to MainActivity through skipActivity. The key is always consumed.
        if (keyCode == event.KEYCODE_BACK) {
            webview.loadUrl("about:blank");
            if(KJActivityStack.create().findActivity(MainActivity.class)!=null){
                finish();
            }else{
                skipActivity(aty, MainActivity.class);
            }
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()){
            case R.id.share_tv:
                shareByHttp();
                break;
            case R.id.show_detail_iv:
                // Toggles the rule panel and swaps the icon; a panel that is INVISIBLE matches
                // neither branch and stays unchanged.
                if(rule_group.getVisibility()==View.VISIBLE){
                    rule_group.setVisibility(View.GONE);
                    show_detail_iv.setImageResource(R.drawable.mission_detail_msg);
                }else if(rule_group.getVisibility()==View.GONE){
                    rule_group.setVisibility(View.VISIBLE);
                    show_detail_iv.setImageResource(R.drawable.mission_detail_shou);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 分享
     */
    private void shareByHttp() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ads_id",missionId);
            jsonObj.put("uid", readUID());
            jsonObj.put("token", readToken());
            jsonObj.put("system_type", "android");
            jsonObj.put("system_version", SystemTool.getSystemVersion());
        } catch (JSONException e) {
            KJLoger.exception(e);
        }
        httpPost(jsonObj, TMConfig.IP + "ads/take", HTTP_REQ_SHARE_MISSION);
    }

    /**
     * 获取任务详情
     */
    private void getMissionDetailByHttp() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ads_id", missionId);
            jsonObject.put("page", 1);
            jsonObject.put("uid", readUID());
            jsonObject.put("token", readToken());
        } catch (Exception e) {
            KJLoger.exception(e);
        }
        httpPost(jsonObject, TMConfig.IP + "ads/detail", 1113);
    }

    @Override
    protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject response, int httpCode) {
        super.onHttpSuccess(statusCode, headers, response, httpCode);
        // Routes each response by the request code given to httpPost; codes with no case are
        // ignored here.
        switch (httpCode){
            case HTTP_REQ_SHARE_MISSION:
                doHttpShareCallback(response);
                break;
            case 1113:
                doHttpGetMissionInfoCallback(response);
                break;
            case 1115:
                doHttpShareSuccessCallback(response);
                break;
            case 1112:
                setAreaOperation(response);
                break;
        }
    }

    /**
     * 设置地区
     * @param datas
     */
    private void setAreaOperation(JSONObject datas) {
        try {
            if (datas.optInt("status", 0) == 1) {
                int status = datas.optInt("status", 0);
                KJLoger.debug("状态:" + status);
                if(status==1){
                    JSONObject jsondatas = datas.optJSONObject("data");
                    // The province name is saved in the "drariren" preferences under is_location,
                    // and the share request is repeated so the flow resumes after locating.
                    String is_location = jsondatas.optJSONObject("userinfo").optString("provincename");
                    showToast("定位成功！");
                    PreferenceHelper.write(aty, "drariren", "is_location", is_location);
                    shareByHttp();
                }else{
                    String msg = datas.optString("msg","");
                    showToast(msg);
                }
            } else if (datas.optInt("status", 0) == -3) {//未登录
                showToast(datas.optString("msg"));
            }
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }

    /**
     * 分享成功通知回调
     * @param datas
     */
    private void doHttpShareSuccessCallback(JSONObject datas) {
        try {
            if (datas.optInt("status", 0) == 1) {
                JSONObject jsondatas = datas.getJSONObject("data");
                String point = jsondatas.optString("point");
                String float_status = jsondatas.optString("float_status");
                String msg = jsondatas.optString("msg");
                String msg2 = jsondatas.optString("msg2");
                // A missing or non-numeric float_status throws here, and the catch then skips the
                // points toast and setResult. Only 1 (first-mission dialog) and 4 (two-message
                // dialog) show anything.
                switch (Integer.parseInt(float_status)) {
                    case 1:
                        new ShowFirstDialog().showFirstMisstion(this, R.drawable.first_mission_dialog_icon1, msg);
                        break;
                    case 4:
                        new ShowFirstDialog().showMessageDialog(this, msg, msg2, null);
                        break;
                }
                // Any value other than the string "0" is shown as a floating points toast for 1.5.
                if(!"0".equals(point)){
                    toastView = ToastView.makeText(aty, point, 1.5);
                    toastView.show();
                }
                Intent intent = new Intent();
                intent.putExtra("missionId",missionId);
                // Result code 100 plus the mission id is what MissionListActivity.onActivityResult
                // checks to refresh that mission.
                setResult(100,intent);
            } else {
                String msg = datas.getString("msg");
                showToast(ctx, msg, 1);
            }
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }

    /**
     * 分享结果回调
     * @param datas
     */
    private void doHttpShareCallback(JSONObject datas) {
        try {
            // Status 1 opens the share dialog, -1 asks for location, -3 asks for login, the listed
            // codes only show the server message, and anything else shows a generic error.
            switch (datas.optInt("status", 0)) {
                case 1:
                    JSONObject jsondatas = datas.optJSONObject("data");
                    ShareEntity shareEntity = new ShareEntity();
                    shareEntity.title =  jsondatas.optString("wel_tle", "");
                    shareEntity.msg =  jsondatas.optString("wel_desc", "");
                    shareEntity.imageurl =  jsondatas.optString("wel_pic", "");
                    shareEntity.url =  jsondatas.optString("ads_url", "");
                    JSONObject iface = jsondatas.optJSONObject("interface");
                    // Falls back to the literal default when the interface object or its app_id is
                    // absent.
                    shareEntity.wxID = iface == null ? "YOUR_WECHAT_APP_ID" : iface.optString("app_id", "YOUR_WECHAT_APP_ID");
                    shareUtiles.setShareEntity(shareEntity);
                    shareUtiles.showShareDialog();
                    break;
                case -1://需要进行定位操作
                    showLocationDialog(datas.optString("msg", ""));
                    showToast(datas.optString("msg", ""));
                    break;
                case -2:
                case -13:
                case -14:
                case -15:
                case -16:
                case -17:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                    showToast(datas.optString("msg", ""));
                    break;
                case -3://表示未登录
                    showLoginDialog();
                    showToast(datas.optString("msg", ""));
                    break;
                default:
                    showToast( "请求数据错误...");
            }
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }

    /**
     * 获取详情
     * @param datas
     */
    private void doHttpGetMissionInfoCallback(JSONObject datas) {
        try {
            if (datas.optInt("status", 0) == 1) {
                JSONObject jsondatas = datas.optJSONObject("data");
                if(jsondatas==null){
                    showToast( "数据获取失败");
                    return ;
                }
                sharlist.clear();
                shareUtiles.resetPlats();
                // An ended mission (is_on not 1) only disables the share button; the page and
                // labels are still filled in.
                if(jsondatas.optInt("is_on")!=1){//已结束
                    share_tv.setEnabled(false);
                    showToast(ctx,"任务已结束！", 0);
                }
                // Falls back to about:blank when the response has no preview_url.
                webview.loadUrl(jsondatas.optString("preview_url", "about:blank"));
                String income_percent = jsondatas.optString("income_percent", "--");
                String ads_price = jsondatas.optString("ads_price", "");
                price.setText("单价：" + ads_price + " 元/次");
                String ads_area = jsondatas.optString("ads_area", "");
                if("全国".contains(ads_area)){
                    area.setText("有效区域：无限制");
                }else{
                    area.setText("有效区域：" + ads_area);
                }
                String free_times = jsondatas.optString("free_times", "--");
                times.setText("剩余次数：" + free_times);
                String task_regular = jsondatas.optString("task_regular", "--");
                rule.setText("任务规则：" + task_regular);

                // Each platform stays visible only when its flag is exactly 1, and a missing flag
                // reads as 0. WeChat share and copy are always hidden, whatever the response says.
                JSONObject share_plat = jsondatas.optJSONObject("share_plat");
                shareUtiles.resetPlats();
                int qzone = share_plat.optInt("qzone", 0);
                int micromessenger = share_plat.optInt("micromessenger", 0);
                int circleoffriends = share_plat.optInt("circleoffriends", 0);
                int webp = share_plat.optInt("webp", 0);
                int weibo= share_plat.optInt("weibo");
                if(qzone!=1)shareUtiles.setShowQQSpace(false);
                if(micromessenger!=1)shareUtiles.setShowMicroFriends(false);
                if(circleoffriends!=1)shareUtiles.setShowMicroCircle(false);
                if(webp!=1)shareUtiles.setShowQQFriends(false);
                if(weibo!=1)shareUtiles.setShowSinaWeibo(false);
                shareUtiles.setShowWXShare(false);
                shareUtiles.setShowCope(false);

            }
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }

    /**
     * 弹出定位弹窗
     */
    private void showLocationDialog(String content) {
        // Reuses the inherited loginDialog field and dismisses any dialog already showing, so only
        // one is ever on screen.
        if(loginDialog!=null&&loginDialog.isShowing()){
            loginDialog.dismiss();
        }
        // The dialog is shown first, and its window content is then replaced with the inflated
        // login_dialog layout, relabelled for locating.
        loginDialog = new AlertDialog.Builder(aty).create();
        loginDialog.show();
        View view = LayoutInflater.from(aty).inflate(R.layout.login_dialog, null);
        loginDialog.getWindow().setContentView(view);
        TextView text = (TextView) view.findViewById(R.id.exit_text);
        TextView set = (TextView) view.findViewById(R.id.login);
        text.setText(content);
        set.setText("定位");

        loginDialog.getWindow().findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginDialog.dismiss();
                location();
            }
        });
        loginDialog.getWindow().findViewById(R.id.quxiao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginDialog.dismiss();
            }
        });
    }

    /**
     * 定位 相关
     */
    public Handler locationHandle = new Handler(){
        // msg.obj is a String: either the failure text or a "province-city" value. The progress
        // dialog from location() is closed in every case.
        @Override
        public void handleMessage(Message msg) {
            closeProgressDialog();
            String result = (String) msg.obj;
            if ("定位失败".equals(result)) {
                showToast("定位失败");
            } else {
                KJLoger.debug("定位结果:" + result);
                // "A-B" gives province A and city B. "A-" splits to one element, so city becomes
                // "-". A result without a dash is ignored and sends nothing.
                if (result.contains("-")) {
                    String[] split = result.split("-");
                    String province = split.length < 1 ? "-" : split[0];
                    String city = split.length < 2 ? "-" : split[1];
                    setArea(province,city);

                }
            }
        }
    };
    /**
     * Shows the progress dialog; locationHandle closes it when LocationUitls posts its result.
     */
    public void location() {
        showProgressDialog("定位中...");
        new LocationUitls().location(aty, locationHandle);
    }

    /**
     * 设置地区相关
     */
    public void setArea(String privince,String city) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("uid", readUID());
            jsonObj.put("token", readToken());
            // edit 1 updates the user's profile area; the reply arrives as code 1112 in
            // setAreaOperation.
            jsonObj.put("edit", 1);
            jsonObj.put("province_name", privince);
            jsonObj.put("city_name", city);
        } catch (JSONException e) {
            KJLoger.exception(e);
        }
        httpPost(jsonObj, TMConfig.IP + "user/userinfo", 1112);
    }

    /**
     * 分享成功通知后台接口调用
     * @param plantId :分享平台id
     */
    private void sharesuccess(int plantId) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ads_id", missionId);
            jsonObj.put("uid", readUID());
            jsonObj.put("token", readToken());
            jsonObj.put("channel", plantId);
        } catch (JSONException e) {
            KJLoger.exception(e);
        }
        httpPost(jsonObj, TMConfig.IP + "ads/sharesuccess", 1115);
    }
    @Override
    protected void doLoginSuccess() {
        // After a login, the detail is requested again so the labels and platforms reflect the
        // signed-in user.
        getMissionDetailByHttp();
    }
    @Override
    protected void onDestroy() {
        // Both dialogs are closed before teardown. Any exception is only logged, so
        // super.onDestroy always runs.
        try {
            if(loginDialog!=null&&loginDialog.isShowing()){
                loginDialog.dismiss();
            }
            shareUtiles.closeDialog();
        } catch (Exception e) {
            KJLoger.exception(e);
        }
        super.onDestroy();
    }
}
