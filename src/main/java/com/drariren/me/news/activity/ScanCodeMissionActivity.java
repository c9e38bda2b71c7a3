/*
 * Shows the detail of one mission, lets the user pick images from a grid, claims the mission and
 * then shares it to chat or timeline targets. Every server call goes through the inherited
 * httpPost with a request code, and onHttpSuccess uses that code to pick the handler: 1113 fills
 * the screen, 203 handles the claim, 1112 handles the area update and 1115 handles the share
 * report. When a claim comes back unlocated, the flow runs showLocationDialog, location,
 * locationHandle, setArea and setAreaOperation, then calls takeTask again. Image saving and puzzle
 * building run in SaveImagesThread, and its result code picks a direct multi-image share or one of
 * the two externally set callbacks.
 */
package com.drariren.me.news.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drariren.me.news.R;
import com.drariren.me.news.adapter.ScanCodeAdapter;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.config.TMConfig;
import com.drariren.me.news.entity.ImageEntity;
import com.drariren.me.news.entity.ShareEntity;
import com.drariren.me.news.utils.LocationUitls;
import com.drariren.me.news.utils.ShareUtiles;
import com.drariren.me.news.utils.ShowFirstDialog;
import com.drariren.me.news.utils.TMUtile;
import com.drariren.me.news.widget.oversroll.ToastView;
import com.drariren.me.news.widget.tmpull.PullToRefreshBase;
import com.drariren.me.news.widget.tmpull.PullToRefreshScrollView;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.utils.FileUtils;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.utils.SystemTool;

public class ScanCodeMissionActivity extends BaseActivity {
    /**
     * Cell width passed to TMUtile.puzzleBitmap when the selected images and the QR code are
     * joined into one picture.
     */
    private static final int CELL_WIDTH = 100;//图片的宽度
    /**
     * Cache folder on the SD card used as the local home for every grid image and the QR code,
     * named by the file name taken from each URL.
     */
    private static final String CACHE_PATH = FileUtils.getSDCardPath() + File.separator + "com.TouchwavesDev.drariren/cache" + File.separator + "tuwen/";
    /**
     * Each puzzle share writes to this same file, so a new puzzle replaces the last one.
     */
    private static final String PUZZLE_BITMAP_PATH = CACHE_PATH + "puzzle_bitmap.jpg";

    private RelativeLayout ruleGroup;
    private TextView area;
    private TextView rule;
    private PullToRefreshScrollView mPullRefreshScrollView;
    private GridView imagesTable;
    private TextView missionTitle;
    private RelativeLayout rl;
    private TextView price;
    private TextView times;
    private Button shareTv;
    protected AlertDialog selectDialog;
    private ImageView showDetailIv;

    /**
     * Read from the intent in initData and stays 0 if the extra is missing; it is sent as ads_id
     * in every mission request and returned in the result intent after a reported share.
     */
    private long missionId = 0;// 当前任务ID
    private ScanCodeAdapter adapter;
    /**
     * The same list object is handed to ScanCodeAdapter, so it is cleared before each reload,
     * because onGetdataCallBack only appends to it.
     */
    private ArrayList<ImageEntity> entities;
    ShowFirstDialog dialog;
    /**
     * The QR code image; its URL and local path are set by the detail response, and
     * SaveImagesThread reads it to add the code to every share.
     */
    private ImageEntity twoCodeEntity;
    /**
     * Filled in stages: title, msg and wxID when the claim succeeds, and data and imageurl when a
     * puzzle is built.
     */
    private ShareEntity shareEntity;
    /**
     * Set once the timeline share activity starts; onResume reads it and clears it so the share is
     * reported only one time.
     */
    private boolean isMultipleShare = false;
    /**
     * The two callbacks come from outside through the setters below; SaveImagesThread calls them
     * after its work ends, and a null callback means that result is ignored.
     */
    private FriendCallback friendCallback;
    private CircleCallback circleCallback;
    ShareUtiles shareUtiles;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_scan_code);
    }

    /**
     * Binds the layout views; the two clickable views use the activity as their listener, and
     * their ids are the cases handled in widgetClick.
     */
    private void initViews() {
        ruleGroup = (RelativeLayout) findViewById(R.id.rule_group);
        area = (TextView) findViewById(R.id.area);
        rule = (TextView) findViewById(R.id.rule);
        mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_fresh);

        missionTitle = (TextView) findViewById(R.id.mission_title);
        imagesTable = (GridView) findViewById(R.id.images_table);

        rl = (RelativeLayout) findViewById(R.id.rl);
        price = (TextView) findViewById(R.id.price);
        times = (TextView) findViewById(R.id.times);
        shareTv = (Button) findViewById(R.id.share_tv);
        showDetailIv = (ImageView) findViewById(R.id.show_detail_iv);
        showDetailIv.setOnClickListener(this);
        shareTv.setOnClickListener(this);
    }

    @Override
    public void initData() {
        super.initData();
        try {
            missionId = getIntent().getLongExtra("missionId", 0);
            entities = new ArrayList<ImageEntity>();
            twoCodeEntity = new ImageEntity();
            shareEntity = new ShareEntity();
            shareUtiles = new ShareUtiles(this, new ShareUtiles.ShareListenerCallback() {

                @Override
                public void shareSuccess(ShareEntity shareEntity, int channel) {
                    sharesuccess(channel);
                }
            });
            shareUtiles.setWXShareType(2);
            // Both WeChat items build a puzzle first (first argument 1); the second argument picks
            // the follow-up: 4 returns 1 and runs circleCallback, 3 returns 2 and runs
            // friendCallback.
            shareUtiles.setOnShareItemClick(new ShareUtiles.OnShareItemClick() {

                @Override
                public void onWeiXinCircleClick() {
                    new SaveImagesThread().execute(1, 4);
                }

                @Override
                public void onWeiCinfriendClick() {
                    new SaveImagesThread().execute(1, 3);
                }
            });
            KJLoger.debug("missionId:" + missionId);
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }

    @Override
    public void initWidget() {
        super.initWidget();
        setTitleText("任务详情");
        initViews();
        try {
            adapter = new ScanCodeAdapter(imagesTable, entities,
                    R.layout.activity_scan_code_item);
            mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                    // The refresh spinner is closed at once instead of after the response; the
                    // reload itself goes on in the background.
                    mPullRefreshScrollView.onRefreshComplete();
                    try {
                        // Cleared first because the detail callback appends images, so without
                        // this every refresh would duplicate the grid.
                        entities.clear();
                        getMissionDetailByHttp();
                    } catch (Exception e) {
                    }
                }
            });
            imagesTable.setAdapter(adapter);
            imagesTable.setOnItemClickListener(adapter);
            getMissionDetailByHttp();// 获取数据
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.share_tv:// "领取任务"
                if (!isLogin()) {
                    showLoginDialog();
                    return;
                }
                if (adapter.isAble()) {
                    takeTask();
                } else {
                    showToast("请任选5张图片...");
                }
                break;
            case R.id.show_detail_iv:
                // A visible panel is hidden and the expand icon is shown; otherwise the panel is
                // shown with the collapse icon.
                if (ruleGroup.getVisibility() == View.VISIBLE) {
                    // 展开状态 点击之后变为收缩状态
                    ruleGroup.setVisibility(View.GONE);
                    showDetailIv.setImageResource(R.drawable.mission_detail_msg);
                } else {
                    ruleGroup.setVisibility(View.VISIBLE);
                    showDetailIv.setImageResource(R.drawable
                            .mission_detail_shou);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 分享成功统计接口
     *
     * @param channel
     */
    private void sharesuccess(int channel) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ads_id", missionId);
            jsonObj.put("uid", readUID());
            jsonObj.put("token", readToken());
            jsonObj.put("channel", channel);
        } catch (JSONException e1) {
            KJLoger.exception(e1);
        }
        httpPost(jsonObj, TMConfig.IP + "ads/sharesuccess", 1115);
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

    /**
     * 领取任务
     */
    private void takeTask() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ads_id", missionId);
            jsonObj.put("uid", readUID());
            jsonObj.put("token", readToken());
            jsonObj.put("system_type", "android");
            jsonObj.put("system_version", SystemTool.getSystemVersion());
        } catch (JSONException e1) {
            KJLoger.exception(e1);
        }
        httpPost(jsonObj, TMConfig.IP + "ads/take", 203);
    }


    @Override
    protected void onHttpSuccess(int statusCode, Header[] headers,
                                 JSONObject response, int httpCode) {
        super.onHttpSuccess(statusCode, headers, response, httpCode);
        switch (httpCode) {
            case 203:// 领取任务
                doHttpShareCallback(response);
                break;
            case 1113:// 加载数据回调
                onGetdataCallBack(response);
                break;
            case 1112:// 设置地区
                setAreaOperation(response);
                break;
            case 1115:// 分享成功
                doHttpShareSuccessCallback(response);
                break;
            default:
                break;
        }
    }

    /**
     * On status 1, float_status chooses an extra dialog (1 shows the first-mission dialog, 4 shows
     * a two-line message, other values show none). Then the success toast, an optional points
     * toast and result code 100 with missionId are set. If float_status is missing or not a
     * number, parseInt throws and the catch skips all of those steps.
     */
    private void doHttpShareSuccessCallback(JSONObject response) {
        try {
            if (response.optInt("status", 0) == 1) {
                JSONObject data = response.getJSONObject("data");
                String float_status = data.optString("float_status");
                String msg = data.optString("msg");
                String msg2 = data.optString("msg2");
                int status = Integer.parseInt(float_status);
                switch (status) {
                    case 1:
                        dialog = new ShowFirstDialog();
                        dialog.showFirstMisstion(ScanCodeMissionActivity.this,
                                R.drawable.first_mission_dialog_icon1, msg);
                        break;

                    case 4:
                        dialog = new ShowFirstDialog();
                        dialog.showMessageDialog(ScanCodeMissionActivity.this, msg, msg2, null);
                        break;
                }
                showToast(ctx, "分享成功！", 0);
                String point = data.optString("point");// 积分
                // A point value of "0" shows no points toast; any other text, including a missing
                // value, is shown.
                if (!"0".equals(point)) {
                    ToastView.makeText(aty, point, 1.5).show();
                }
                // The caller gets the mission id back, so it can tell which mission was shared.
                Intent intent = new Intent();
                intent.putExtra("missionId", missionId);
                setResult(100, intent);
            } else {
                String msg = response.getString("msg");
                showToast(ctx, msg, 1);
            }
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }

    /**
     * 领取任务回调
     *
     * @param response
     */
    private void doHttpShareCallback(JSONObject response) {
        try {
            switch (response.optInt("status", 0)) {
                case 1:// 领取成功
                    JSONObject data = response.optJSONObject("data");
                    shareEntity.title = missionTitle.getText().toString();
                    shareEntity.msg = shareEntity.title;
                    // If "data" is absent, the chained call throws and the catch swallows it, so no
                    // share dialog appears. A missing interface or app_id falls back to the default.
                    JSONObject iface = data.optJSONObject("interface");
                    shareEntity.wxID = iface == null ? "YOUR_WECHAT_APP_ID" : iface.optString("app_id", "YOUR_WECHAT_APP_ID");
                    shareUtiles.setShareEntity(shareEntity);
                    shareUtiles.showShareDialog();
                    break;
                // Shows the location prompt; if the user accepts, a successful area update calls
                // takeTask again.
                case -1:// 未定位
                    showLocationDialog(response.optString("msg", ""));
                    showToast(response.optString("msg", ""));
                    break;
                // The stored login flag is set to false so later isLogin checks ask for login
                // again.
                case -3:// 未登录
                    writeShare("ISLOGIN", false);
                    showLoginDialog();
                    showToast(response.optString("msg", ""));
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
                    showToast(response.optString("msg", ""));
                    break;
                default:
                    showToast("请求数据错误...");
                    break;
            }
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }

    /**
     * 设置地区
     *
     * @param datas
     */
    private void setAreaOperation(JSONObject datas) {
        try {
            if (datas.optInt("status", 0) == 1) {
                int status = datas.optInt("status", 0);
                KJLoger.debug("状态:" + status);
                if (status == 1) {// 设置地区成功
                    String locationName = datas.optJSONObject("data")
                            .optJSONObject("userinfo")
                            .optString("provincename");
                    showToast("定位成功！");
                    PreferenceHelper.write(aty, "drariren", "is_location",
                            locationName);
                    // Retries the claim that failed for lack of a location, so the user does not
                    // have to press the button again.
                    takeTask();
                } else {
                    String msg = datas.optString("msg", "");
                    showToast(msg);
                }
            } else if (datas.optInt("status", 0) == -3) {// 未登录
                showToast(datas.optString("msg"));
            }
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }

    /**
     * 定位dialog
     */
    private void showLocationDialog(String msg) {
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
        loginDialog = new AlertDialog.Builder(aty).create();
        loginDialog.show();

        View view = LayoutInflater.from(aty).inflate(R.layout.login_dialog,
                null);
        // The content view is set after show(), because the dialog window is used directly here
        // instead of the builder's own layout.
        loginDialog.getWindow().setContentView(view);

        TextView text = (TextView) view.findViewById(R.id.exit_text);
        TextView set = (TextView) view.findViewById(R.id.login);

        text.setText(msg);
        set.setText("定位");

        loginDialog.getWindow().findViewById(R.id.login)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        loginDialog.dismiss();
                        location();// 开始定位
                    }
                });
        loginDialog.getWindow().findViewById(R.id.quxiao)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        loginDialog.dismiss();
                    }
                });
    }

    /**
     * 开始定位
     */
    public void location() {
        showProgressDialog("定位中...");
        LocationUitls location = new LocationUitls();
        location.location(aty, locationHandle);
    }

    /**
     * 用于接收定位的结果
     */
    public Handler locationHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProgressDialog();
            String address = (String) msg.obj;
            if ("定位失败".equals(address)) {
                showToast("定位失败");
            } else {
                KJLoger.debug("定位结果:" + address);
                // Example: "A-B" gives province "A" and city "B". "A-" splits to a single item
                // because String.split drops trailing empty strings, so city falls back to "-".
                if (address.contains("-")) {
                    String[] split = address.split("-");
                    String province;
                    if (split.length < 1) {
                        province = "-";
                    } else {
                        province = split[0];
                    }
                    String city;
                    if (split.length < 2) {
                        city = "-";
                    } else {
                        city = split[1];
                    }
                    setArea(province, city);
                }
            }
        }
    };

    /**
     * 设置地区
     *
     * @param province
     * @param city
     */
    public void setArea(String province, String city) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("uid", readUID());
            jsonObj.put("token", readToken());
            jsonObj.put("edit", 1);
            jsonObj.put("province_name", province);
            jsonObj.put("city_name", city);
        } catch (JSONException e1) {
            KJLoger.exception(e1);
        }
        httpPost(jsonObj, TMConfig.IP + "user/userinfo", 1112);
    }

    /**
     * 加载数据回调
     *
     * @param response
     */
    private void onGetdataCallBack(JSONObject response) {
        try {
            if (response.optInt("status", 0) == 1) {
                JSONObject data = response.optJSONObject("data");
                if (data == null) {
                    showToast("数据获取失败");
                    return;
                }
                // 有效区域
                String ads_area = data.optString("ads_area", "");
                if ("全国".contains(ads_area)) {
                    area.setText("有效区域：" + "无限制");
                } else {
                    area.setText("有效区域：" + ads_area);
                }
                // 任务规则
                String task_regular = data.optString("task_regular", "--");
                rule.setText("任务规则：" + task_regular);
                // 任务收益比例
                data.optString("income_percent", "--");
                // 广告单价
                String ads_price = data.optString("ads_price", "--");
                price.setText("单价：" + ads_price + "元/次");
                // 剩余次数
                String free_times = data.optString("free_times", "--");
                times.setText("剩余次数：" + free_times);
                // 二维码图片
                twoCodeEntity.httpUrl = data.optString("share_code", "");
                twoCodeEntity.nativePath = CACHE_PATH
                        + StringUtils.getFileNameByUrl(twoCodeEntity.httpUrl);
                // 标题
                missionTitle.setText(data.optString("ads_name", ""));
                // 缓存二维码
                new KJBitmap().display(new ImageView(aty), twoCodeEntity.httpUrl);
                // 设置九宫格图片
                JSONArray images = data.optJSONArray("share_img");
                if (images != null && images.length() > 0) {
                    int count = images.length();
                    // Each image starts unselected, with a local path under CACHE_PATH that
                    // adapter.saveImage can use later.
                    for (int i = 0; i < count; i++) {
                        ImageEntity entity = new ImageEntity();
                        JSONObject image = images.optJSONObject(i);
                        entity.httpUrl = image.optString("imgUrl", "");
                        entity.selected = false;
                        entity.fileName = StringUtils
                                .getFileNameByUrl(entity.httpUrl);
                        entity.nativePath = CACHE_PATH + entity.fileName;
                        entities.add(entity);
                    }
                    adapter.refresh(entities);
                }
                // Any value other than 1, including a missing is_on, disables the claim button and
                // shows the ended toast.
                int isOn = data.optInt("is_on");
                if (isOn != 1) {
                    shareTv.setEnabled(false);
                    showToast(ctx, "任务已结束！", 0);
                }
                // 分享接口
                JSONObject share_plat = data.optJSONObject("share_plat");
                // Platforms are reset and then each one whose flag is not exactly 1 is turned off,
                // so a missing flag hides that platform.
                shareUtiles.resetPlats();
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

                // These two entries are always hidden, whatever share_plat says.
                shareUtiles.setShowWXShare(false);
                shareUtiles.setShowCope(false);
            } else {
                showToast(response.optString("msg", ""));
            }
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }

    /**
     * 多张图片分享到微信朋友圈
     */
    public void shareImage(ArrayList<String> paths) {
        try {
            Intent intent = new Intent();
            ComponentName componentName = new ComponentName(
                    "com.tencent.mm",
                    "com.tencent.mm.ui.tools.ShareToTimeLineUI");
            intent.setComponent(componentName);
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            ArrayList<Uri> uris = new ArrayList<Uri>();
            int count = paths.size();
            for (int i = 0; i < count; i++) {
                Uri data = Uri.fromFile(new File(paths.get(i)));
                uris.add(data);
            }
            intent.putExtra("Kdescription", missionTitle.getText().toString());
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            intent.setType("image/*");
            startActivity(intent);
            // Set only after startActivity returns. Coming back to this screen then runs onResume,
            // which reports the share with no reply from the other app.
            isMultipleShare = true;
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isMultipleShare) {
            isMultipleShare = false;
            sharesuccess(4);// 分享成功
        }
    }

    /**
     * Offers two ways to share in the login_dialog layout: the login button builds a puzzle
     * (arguments 1, 4) and the listener on R.id.cancel saves the separate files (arguments 0, 4).
     */
    public void showSelectDialog() {
        if (selectDialog != null && selectDialog.isShowing()) {
            selectDialog.dismiss();
        }
        selectDialog = new AlertDialog.Builder(aty).create();
        selectDialog.show();

        View view = LayoutInflater.from(aty).inflate(R.layout.login_dialog,
                null);
        selectDialog.getWindow().setContentView(view);
        TextView loginTv = (TextView) selectDialog
                .getWindow().findViewById(R.id.login);
        loginTv.setText("拼图分享");
        TextView cancelTv = (TextView) selectDialog
                .getWindow().findViewById(R.id.quxiao);
        cancelTv.setText("直接分享");

        TextView text = (TextView) selectDialog.getWindow().findViewById(R.id.exit_text);
        text.setText("请选择分享方式");

        selectDialog.getWindow().findViewById(R.id.login)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        selectDialog.dismiss();
                        new SaveImagesThread().execute(1, 4);
                    }
                });
        selectDialog.getWindow().findViewById(R.id.cancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        selectDialog.dismiss();
                        new SaveImagesThread().execute(0, 4);
                    }
                });
    }

    /**
     * 保存图片
     */
    private class SaveImagesThread extends AsyncTask<Integer, Void, Integer> {
        /**
         * Created in onPreExecute on the UI thread, filled in doInBackground and read in
         * onPostExecute, so each task instance keeps its own list.
         */
        ArrayList<String> paths;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            paths = new ArrayList<String>();
            showProgressDialog("加载中...");
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            try {
                switch (params[0]) {
                    case 1:// 拼图分享
                        //选中的图片
                        ArrayList<Bitmap> bitmaps = adapter.getSelectImages();
                        //二维码
                        bitmaps.add(new KJBitmap().getMemoryCache(twoCodeEntity.httpUrl));
                        long old = System.currentTimeMillis();
                        // The puzzle is written to PUZZLE_BITMAP_PATH, and that path is also set
                        // as the share image URL; the elapsed time is only logged.
                        shareEntity.data = TMUtile.puzzleBitmap(bitmaps, 3, 2, PUZZLE_BITMAP_PATH, CELL_WIDTH);
                        long elapsed = System.currentTimeMillis() - old;
                        Log.i("syso", "now===============" + elapsed);
                        shareEntity.imageurl = PUZZLE_BITMAP_PATH;
                        break;
                    case 0:// 直接分享
                        // The QR code is saved to its cache path first, then the adapter's saved
                        // image paths are added, and the code path goes last in the list.
                        paths.clear();
                        // 保存二维码
                        new KJBitmap().saveImage(aty, twoCodeEntity.httpUrl, twoCodeEntity.nativePath,
                                false, false);
                        paths.addAll(adapter.saveImage());
                        paths.add(twoCodeEntity.nativePath);
                        break;
                }
                switch (params[1]) {
                    case 4:
                        return params[0];
                    case 3:
                        return 2;
                }
            } catch (Exception e) {
                KJLoger.exception(e);
            }
            // Reached on an exception or when params[1] is neither 4 nor 3; onPostExecute ignores
            // -1.
            return -1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            closeProgressDialog();
            switch (result) {
                case 0:
                    // 多图分享到朋友圈
                    shareImage(paths);
                    break;
                case 1:
                    //朋友圈
                    if (circleCallback != null) {
                        circleCallback.callback();
                    }
                    break;
                case 2:
                    //微信群
                    if (friendCallback != null) {
                        friendCallback.callback();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        try {
            if (selectDialog != null && selectDialog.isShowing()) {
                selectDialog.dismiss();
            }
            shareUtiles.closeDialog();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    protected void doLoginSuccess() {
        entities.clear();
        getMissionDetailByHttp();
    }

    /**
     * Run by SaveImagesThread on result 2, which is the puzzle built for the chat-friend share.
     */
    public interface FriendCallback {
        public void callback();
    }

    public interface CircleCallback {
        public void callback();
    }

    /**
     * Sets the action run when a timeline puzzle (result 1) is ready; passing null turns it off.
     */
    public void setCircleCallback(CircleCallback circleCallback) {
        this.circleCallback = circleCallback;
    }

    public void setFriendCallback(FriendCallback friendCallback) {
        this.friendCallback = friendCallback;
    }
}
