/*
 * Shows up to six point packets from the server in a three-column grid and lets the user open them
 * one at a time. The list request (code 100) fills the grid and the running total. Tapping an item
 * sends an open request (code 101); on success the item's points are added locally, the item is
 * removed from the list, and a full-screen dialog shows the awarded points, an ad image and a news
 * title. The reply's ad and news fields are stored as extras on one shared Intent, which the
 * dialog buttons later launch. Dismissing the dialog caps the total, animates it and refreshes the
 * grid.
 */
package com.drariren.me.news.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.drariren.me.news.R;
import com.drariren.me.news.adapter.NewPagAdapter;
import com.drariren.me.news.adapter.ViewAdapter;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.config.Constans;
import com.drariren.me.news.config.TMConfig;
import com.drariren.me.news.utils.DialogUtil;
import com.drariren.me.news.utils.KJBitmapUtile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.utils.KJLoger;

public class NewPagActivity extends BaseActivity {

    private RecyclerView red_pkg_ls;
    private NewPagAdapter pagAdapter;
    /**
     * This same list object is handed to pagAdapter, so every add or remove here must be followed
     * by notifyDataSetChanged before the grid shows it.
     */
    private ArrayList<Map<String, String>> datas = null;
    private ViewAdapter viewAdapter;
    private TextView go_back, rule, total_point;
    private ImageView recommend_ads;
    private TextView news_title, point,empty;
    /**
     * One Intent is reused for every navigation, so extras set in openPkg stay on it for later
     * launches; the rule branch overwrites only url and title.
     */
    private Intent intent = null;

    private DialogUtil dialogUtil;
    private Animation animation;
    private KJBitmap kjBitmap;
    /**
     * Holds the last clicked view, which stays disabled until a request finishes, the activity
     * resumes or the dialog is dismissed, so double taps are blocked.
     */
    private View tempView = null;

    /**
     * Holds the grid item whose open request is pending; openPkg uses it to add points and to
     * remove the item.
     */
    private Map<String, String> openingPacket = null;

    /**
     * Starts as the server's total_point in bindData and grows locally each time a packet opens,
     * without reloading.
     */
    private int sum_point;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_new_pag);
    }

    @Override
    public void initWidget() {
        super.initWidget();

        // ViewAdapter.init must run before either startAdapter call, both here and in initDialog.
        ViewAdapter.AdapterConfig config = new ViewAdapter.AdapterConfig(getApplication(), 720, 1184, 2.0f);
        ViewAdapter.init(config);

        viewAdapter = new ViewAdapter();
        total_point = (TextView) findViewById(R.id.today_point);
        go_back = (TextView) findViewById(R.id.go_back);
        go_back.setOnClickListener(this);
        rule = (TextView) findViewById(R.id.rule);
        rule.setOnClickListener(this);
        empty = (TextView) findViewById(R.id.empty);

        red_pkg_ls = (RecyclerView) findViewById(R.id.red_pkg_ls);
        // Three columns with the six-item cap in bindData means at most two rows.
        red_pkg_ls.setLayoutManager(new GridLayoutManager(this, 3));
        datas = new ArrayList<>();
        pagAdapter = new NewPagAdapter(datas, this);
        red_pkg_ls.setAdapter(pagAdapter);

        viewAdapter.startAdapter(getWindow().getDecorView(), ViewAdapter.UNIT.DIP);

        // The dialog and its views are built before any reply arrives, so openPkg can fill them.
        initDialog();
        queryData();
    }

    public void initDialog() {
        kjBitmap = KJBitmapUtile.getInstance().getKjBitmap();
        animation = AnimationUtils.loadAnimation(this, R.anim.anim_pkg_point);

        intent = new Intent();
        // The dialog is sized to the screen constants and routes its three buttons to widgetClick,
        // like the activity's own views.
        dialogUtil = new DialogUtil(this)
                .setContentView(R.layout.dialog_new_pag)
                .setWH((int) Constans.SCREEN_WIDTH, (int) Constans.SCREEN_HEIGHT)
                .setAlpha(0.0f)
                .setOnclickListener(R.id.new_scan, this)
                .setOnclickListener(R.id.recommend_ads, this)
                .setOnclickListener(R.id.close_bt, this)
                .setDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (tempView != null) {
                            tempView.setEnabled(true);
                            tempView = null;
                        }
                        // Caps both the stored total and the shown value; for example 4980 plus a
                        // 50-point packet gives 5030, which is reset to 5000, so later opens start
                        // from 5000.
                        if (sum_point > 5000) {
                            sum_point = 5000;
                        }
                        total_point.setText(sum_point + "");
                        total_point.clearAnimation();
                        total_point.startAnimation(animation);
                        // The grid is refreshed only here, so an opened item stays visible until
                        // the dialog is dismissed.
                        pagAdapter.notifyDataSetChanged();
                    }
                });

        news_title = (TextView) dialogUtil.getView(R.id.news_title);
        point = (TextView) dialogUtil.getView(R.id.point);
        recommend_ads = (ImageView) dialogUtil.getView(R.id.recommend_ads);

        viewAdapter.startAdapter(dialogUtil.getmContentView(), ViewAdapter.UNIT.DIP);
    }

    private void queryData() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("uid", readUID());
            jsonObj.put("token", readToken());
        } catch (JSONException e1) {
            KJLoger.exception(e1);
        }
        // Request code 100 routes the reply to bindData in onHttpSuccess.
        httpPost(jsonObj, TMConfig.IP + "hotspot/packetlist", 100);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the view when the user returns from a screen that a click started.
        if (tempView != null) {
            tempView.setEnabled(true);
            tempView = null;
        }
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        // Every click disables its view first, including back and close, and onHttpFinish,
        // onResume or the dismiss listener enables it again.
        tempView = v;
        tempView.setEnabled(false);
        try {
            switch (v.getId()) {
                case R.id.go_back:
                    this.finish();
                    break;
                case R.id.pag_item:
                    if (v.getTag() != null) {
                        // The tag is cast without a check to a String map, so the pid and point
                        // values must be strings, as bindData stores them.
                        if (v.getTag() instanceof Map) {
                            openingPacket = (Map<String, String>) v.getTag();
                            JSONObject jsonObj = new JSONObject();
                            jsonObj.put("uid", readUID());
                            jsonObj.put("token", readToken());
                            jsonObj.put("pid", openingPacket.get("pid"));
                            // Request code 101 routes the reply to openPkg.
                            httpPost(jsonObj, TMConfig.IP + "hotspot/openpacket", 101);
                        }
                    }
                    break;
                case R.id.new_scan:
                    // The detail screen receives the news_id extra that openPkg stored on the
                    // shared intent.
                    intent.setClass(this, HotNewsDetailsActivity.class);
                    startActivity(intent);
                    break;
                case R.id.rule:
                    intent.setClass(this, PreviewActivity.class);
                    intent.putExtra("url", TMConfig.IP + "article/index-article-integral.html");
                    intent.putExtra("title", "积分规则");
                    startActivity(intent);
                    break;
                case R.id.recommend_ads:
                    // Runs only after openPkg has stored a non-empty ad image and url; otherwise
                    // the tap does nothing.
                    if (!TextUtils.isEmpty(intent.getStringExtra("img")) && !TextUtils.isEmpty(intent.getStringExtra("url"))) {
                        intent.setClass(this, PreviewActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.close_bt:
                    dialogUtil.close();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }

    @Override
    protected void onHttpFinish(int httpCode) {
        super.onHttpFinish(httpCode);
        if (tempView != null) {
            tempView.setEnabled(true);
            tempView = null;
        }
    }

    @Override
    protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject response, int httpCode) {
        super.onHttpSuccess(statusCode, headers, response, httpCode);
        // Sends each reply to its handler by the request code used in httpPost.
        switch (httpCode) {
            case 100:
                bindData(response);
                break;
            case 101:
                openPkg(response);
                break;
            default:
                break;
        }
    }

    private void openPkg(JSONObject response) {
        try {
            if (response.optInt("status", 0) == 1) {

                if (openingPacket != null) {
                    // The added points come from the grid item, not the reply; for example a total
                    // of 120 and an item point of "30" gives 150.
                    sum_point = sum_point + Integer.parseInt(openingPacket.get("point"));
                    // The map is removed by equality; HashMap equality compares contents, so the
                    // first map with the same pid and point is removed.
                    datas.remove(openingPacket);
                    openingPacket = null;
                }

                dialogUtil.show();
                JSONObject data = response.optJSONObject("data");
                point.setText(data.optInt("point", 0) + "");

                // The ad and news blocks use separate try blocks, so a missing advert still lets
                // the news title be filled.
                try {
                    JSONObject advert = data.optJSONObject("advert");
                    kjBitmap.display(recommend_ads, advert.optString("img", ""));
                    // A missing url defaults to null, which makes the recommend_ads check fail and
                    // leaves the ad tap doing nothing.
                    intent.putExtra("url", advert.optString("url", null));
                    intent.putExtra("isShare", true);
                    intent.putExtra("img", advert.optString("img", ""));
                    intent.putExtra("title", advert.optString("title", ""));
                    intent.putExtra("wxID", advert.optString("app_id", ""));
                } catch (Exception e) {
                    KJLoger.exception(e);
                }
                try {
                    JSONObject news = data.optJSONObject("news");
                    news_title.setText(news.optString("news_title", ""));
                    intent.putExtra("news_id", news.optInt("news_id", 0));
                } catch (Exception e) {
                    KJLoger.exception(e);
                }

            } else {
                showToast(response.optString("msg", ""));
            }
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }

    @Override
    protected void onDestroy() {
        // Any exception from closing is logged so that super.onDestroy still runs.
        try {
            dialogUtil.close();
        } catch (Exception e) {
            KJLoger.exception(e);
        }
        super.onDestroy();
    }

    private void bindData(JSONObject response) {
        try {
            if (response.optInt("status", 0) == 1) {
                // The server total replaces whatever was counted locally.
                sum_point = response.optJSONObject("data").optInt("total_point", 0);
                total_point.setText(sum_point + "");
                JSONArray packet_list = response.optJSONObject("data").optJSONArray("packet_list");
                int count = 0;
                // A missing packet_list counts as zero entries, and more than six are cut to six;
                // for example nine entries give six items.
                count = packet_list == null ? 0 : packet_list.length();
                count = count > 6 ? 6 : count;
                if (count == 0) {
                    empty.setVisibility(View.VISIBLE);
                }
                for (int i = 0; i < count; i++) {
                    JSONObject object = packet_list.optJSONObject(i);
                    Map<String, String> data = new HashMap<>();
                    data.put("pid", object.optString("pid", ""));
                    // The point defaults to "0" so that parseInt in openPkg gets a number when the
                    // field is absent.
                    data.put("point", object.optString("point", "0"));
                    datas.add(data);
                }
                pagAdapter.notifyDataSetChanged();
            } else {
                showToast(response.optString("msg", ""));
            }
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }

}
