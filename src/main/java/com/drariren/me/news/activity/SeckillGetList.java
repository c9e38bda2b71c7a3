/*
 * Shows a paged list of claim records for the task given by the "pid" extra, with a header that
 * reflects the user's own claim state and a share button. onCreate reads the extras and builds the
 * list, then sends two posts: page 1 of the list (request code 1113) and the share data (code
 * 1115). onHttpSuccess routes each reply by its code: list replies clear or extend itemlist, which
 * the adapter also holds, and share replies fill imageurl and wxID for the share click.
 * current_page is the shared page cursor: pull-down resets it, pull-up advances it and a failed
 * list request steps it back. finish always sets result 1114 for the calling screen.
 */
package com.drariren.me.news.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drariren.me.news.R;
import com.drariren.me.news.adapter.SeckillAdapter;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.config.TMConfig;
import com.drariren.me.news.entity.ShareEntity;
import com.drariren.me.news.utils.ShareUtiles;
import com.drariren.me.news.widget.oversroll.ProgressDialog;
import com.drariren.me.news.widget.tmpull.PullToRefreshBase;
import com.drariren.me.news.widget.tmpull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 领取列表
 */
public class SeckillGetList extends BaseActivity {

    // 开启抽奖的任务ID
    long pid;
    int status;
    // 任务类型
    int type;
    // 首次进入时显示遮罩层
    boolean isfirst;
    /**
     * Page last requested: 1 at start and after pull-down, one higher per pull-up, and one lower
     * again when a list request past page 1 fails.
     */
    int current_page = 1;
    // 是否是抢过红包：false没有抢过  true抢过了
    private boolean isSeckill;
    Context context;
    PullToRefreshListView listView;
    /**
     * Rows for the adapter, each a map with the keys username, money, headimg and date; the same
     * instance is handed to SeckillAdapter and is only cleared or appended to, never replaced.
     */
    ArrayList<HashMap<String, String>> itemlist;
    SeckillAdapter adapter;
    ProgressDialog progressDialog;
    ImageView seckill_info_title_img;
    LinearLayout seckill_info_title_money;
    ImageView mask_layer;
    // 总共领取金额
    TextView money;
    TextView share;

    @Override
    public void setRootView() {
        // initView works on listView, so these lookups must have run before onCreate calls
        // initView.
        setContentView(R.layout.activity_seckill_get_list);
        seckill_info_title_img = (ImageView) findViewById(R.id.seckill_info_title_img);
        listView = (PullToRefreshListView) findViewById(R.id.get_list);
        money = (TextView) findViewById(R.id.money);
        seckill_info_title_money = (LinearLayout) findViewById(R.id.seckill_info_title_money);
        share = (TextView) findViewById(R.id.share);
        mask_layer = (ImageView) findViewById(R.id.mask_layer);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = SeckillGetList.this;
        // pid falls back to 0 and type to 0 when the extras are missing; with type 0 getList sends
        // no request at all.
        pid = getIntent().getLongExtra("pid", 0);
        isfirst = getIntent().getBooleanExtra("isfirst", false);
        isSeckill = getIntent().getBooleanExtra("isSeckill", false);
        type = getIntent().getIntExtra("type", 0);
        String msg = getIntent().getStringExtra("msg");
        if (msg != null && msg.length() > 0){
            showToast(msg);
        }
        // Created before any share reply arrives; imageurl and wxID stay null until the 1115 reply
        // with status 1 fills them.
        shareUtiles = new ShareUtiles(SeckillGetList.this, null);
        initView();
        // The list and share requests go out together, so their replies may come back in either
        // order.
        getList(current_page);
        seckillShare();

    }

    protected void initView() {

        itemlist = new ArrayList<>();

        listView.setVerticalScrollBarEnabled(false);
        View no_information = LayoutInflater.from(SeckillGetList.this).inflate(
                R.layout.no_information_layout, null);
        listView.setEmptyView(no_information);

        adapter = new SeckillAdapter(SeckillGetList.this, itemlist);
        listView.setAdapter(adapter);
        // BOTH turns on pull-down refresh as well as pull-up paging.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                current_page = 1;
                getList(current_page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                try {
                    // At least one full page (pagesize is 10) must be shown before the next page
                    // is asked for; with 7 rows nothing is sent, with 20 rows current_page goes
                    // from 2 to 3.
                    if (itemlist.size() >= 10) {
                        current_page++;
                        getList(current_page);
                    }
                } catch (Exception e) {
                    KJLoger.exception(e);
                }

            }
        });
    }

    public void myclick(View v) {
        switch (v.getId()) {
            case R.id.share:
                // The entity is made once and reused; every click overwrites its fields with the
                // latest share data.
                if (shareEntity==null){
                    shareEntity=new ShareEntity();
                }
                shareEntity.imageurl=imageurl;
                shareEntity.title=" ";
                shareEntity.msg=" ";
                // The image address from the share reply is used as both the picture and the link.
                shareEntity.url=imageurl;
                shareEntity.wxID=wxID;
                shareUtiles.setWXShareType(2);
                shareUtiles.setShareEntity(shareEntity);
                shareUtiles.showShareDialog();
                break;
            case R.id.back:
                finish();
                break;
            case R.id.mask_layer:
                mask_layer.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 获取领取列表
     */
    private void getList(int current_page) {
        // The page size of 10 here matches the threshold of 10 rows in onPullUpToRefresh.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("uid", readUID());
            jsonObj.put("token", readToken());
            jsonObj.put("pid", pid);
            jsonObj.put("page", current_page);
            jsonObj.put("pagesize", 10);// 每页10条数据

        } catch (JSONException e1) {
            KJLoger.exception(e1);
        }
        // Both endpoints use request code 1113, so both replies go through doHttpGetListCallback;
        // a type other than 4 or 9 sends nothing.
        if (type == 4) {
            httpPost(jsonObj, TMConfig.IP + "ads/SpikeRedPacketsList", 1113);
        } else if (type == 9) {
            httpPost(jsonObj, TMConfig.IP + "ads/RewardList", 1113);
        }

    }

   //分享
    private void seckillShare(){
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("uid", readUID());
            jsonObj.put("token", readToken());
            jsonObj.put("adsid", pid);
        } catch (JSONException e1) {
            KJLoger.exception(e1);
        }
        httpPost(jsonObj, TMConfig.IP + "ads/seckillShare", 1115);
    }

    // 总共领取金额
    String moneys;
    // 分享图片地址
    String imageurl;
    String url;
    String msg;
    String title;

    ShareUtiles shareUtiles;
    ShareEntity shareEntity;
    private String wxID;

    @Override
    protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject response, int httpCode) {
        super.onHttpSuccess(statusCode, headers, response, httpCode);

        switch (httpCode) {
            case 1113:
                doHttpGetListCallback(response);
                break;
            case 1115:
                doHttpGetShareCallback(response);
                break;
        }
    }

    private void doHttpGetListCallback(JSONObject response) {
        // This local shadows the field; it is reused below for the data's userstatus.
        int status = response.optInt("status");
        if (status == 1) {
            // Page 1, from the first load or a pull-down, replaces the rows instead of appending
            // duplicates.
            if (current_page <= 1) {
                itemlist.clear();
            }
            JSONArray array = null;
            try{
            array = response.optJSONObject("data").optJSONArray("spikelist");
            }catch (Exception e){
                KJLoger.exception(e);
            }
            JSONObject data = response.optJSONObject("data");
            // userstatus 1 shows the "no" header and hides the money line and the share button; 2
            // shows the "yes" header and the money line, and shows the mask once if isfirst came
            // in true; other values leave the header as it was.
            status = data.optInt("userstatus");
            if (status == 1) {
                seckill_info_title_img.setBackgroundResource(R.drawable.seckill_rob_no);
                seckill_info_title_money.setVisibility(View.GONE);
                share.setVisibility(View.GONE);
            } else if (status == 2) {
                if (isfirst) {
                    mask_layer.setVisibility(View.VISIBLE);
                    isfirst = false;
                }
                seckill_info_title_img.setBackgroundResource(R.drawable.seckill_rob_yes);
                seckill_info_title_money.setVisibility(View.VISIBLE);
            }
            String pagemoney = data.optString("pagemoney");
            money.setText(pagemoney);
            // A non-empty page is appended; an empty one marks the end, sets the footer tips, and
            // shows a toast only when paging beyond page 1.
            if (array != null && array.length() != 0) {
                int length = array.length();
                isLoadMore = true;
                for (int i = 0; i < length; i++) {
                    HashMap<String, String> map = new HashMap<>();
                    JSONObject ject = (JSONObject) array.opt(i);
                    String username = ject.optString("username");
                    String money = ject.optString("money");
                    String headimg = ject.optString("headimg");
                    String date = ject.optString("date");
                    map.put("username", username);
                    map.put("money", money);
                    map.put("headimg", headimg);
                    map.put("date", date);

                    itemlist.add(map);
                }

            } else {
                isLoadMore = false;
                setFooterTips(listView);
                if (current_page != 1) {
                    showToast("没有更多数据...");
                }
            }
            if (adapter != null) {
                adapter.setData(itemlist);
            }
        } else {
            String msg = response.optString("msg");
            // This message is checked before the -3 login case, so it wins over it.
            if (msg.equals("数据为空")) {
                showToast("没有更多数据了");
            } else
            // 未登录或不存在状态时
            if (status == -3) {
                showLoginDialog();
            } else {
                showToast(msg);
            }
        }
    }

    private void doHttpGetShareCallback(JSONObject response) {
        int status = response.optInt("status");
        String msg = response.optString("msg");
        switch (status) {
            case 1:
                // 成功
                imageurl = response.optJSONObject("data").optString("url");
                JSONObject iface = response.optJSONObject("data").optJSONObject("interface");
                // The interface object is optional; without it wxID becomes null.
                wxID = iface == null ? null : iface.optString("app_id");
                break;
            case -2:
                // 失败
                showToast(ctx, msg, 0);
                break;
            case -3:
                // 未登录或不存在状态时
                showLoginDialog();
                break;
            default:
                showToast(ctx, msg, 0);
                break;
        }
    }

    @Override
    protected void onHttpFailure(int httpCode) {
        super.onHttpFailure(httpCode);
        // A page that failed to load is asked for again at the next pull-up.
        if (httpCode == 1113 && current_page > 1) {
            current_page--;
        }
    }

    @Override
    protected void onHttpFinish(int httpCode) {
        super.onHttpFinish(httpCode);
        try {
            // Runs after every request, the share request included, to close any open pull
            // indicator.
            listView.onRefreshComplete();
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }

    @Override
    public void finish() {
        // SeckillPackegeActivity reacts to result 1114 by finishing itself with result 100.
        setResult(1114);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
