/*
 * Shows the user's marketing earnings and a paged list of invited advertisers, and lets the user
 * share an invite link. initWidget binds the views and sends the first request; pull-down resets
 * to page 1, and pull-up requests the next page only while the last reply had entries. Every
 * successful reply rebuilds the share record and header figures, then replaces the list on page 1
 * or appends on later pages. A failure steps the page counter back, and every finished request
 * ends the pull gesture.
 */
package com.drariren.me.news.activity;

import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drariren.me.news.R;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.config.TMConfig;
import com.drariren.me.news.entity.ShareEntity;
import com.drariren.me.news.utils.ShareUtiles;
import com.drariren.me.news.widget.custom.AutoGrowMoneyView;
import com.drariren.me.news.widget.tmpull.PullToRefreshBase;
import com.drariren.me.news.widget.tmpull.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.CJAdapter;

public class MarketingActivity extends BaseActivity {
    private TextView rule;
    private TextView inviteCount;
    private AutoGrowMoneyView moneyView;
    private Button urlShare;
    private ShareUtiles shareUtiles;
    /**
     * Page number of the last request, counted from 1; it is incremented before a pull-up request
     * and reset to 1 on pull-down.
     */
    private int currentPage = 1;
    private String ruleStr = "邀请广告主入驻，可以获得每个广告费用10%的广告分成";
    /**
     * Rebuilt from each successful reply; until the first one it is null, and the share button
     * passes it on as it is.
     */
    private ShareEntity record;
    private ListView listView;
    /**
     * Backing list shared with adapter; each map holds cmid, money and company.
     */
    private ArrayList<HashMap<String, String>> datas;
    private MarketingAdapter adapter;
    private PullToRefreshScrollView refreshScrollview;

    private void assignViews() {
        refreshScrollview = (PullToRefreshScrollView) findViewById(R.id.refresh_scrollview);
        rule = (TextView) findViewById(R.id.rule);
        moneyView = (AutoGrowMoneyView) findViewById(R.id.money);
        inviteCount = (TextView) findViewById(R.id.invite_count);
        urlShare = (Button) findViewById(R.id.url_share);
        listView = (ListView) findViewById(R.id.listView);
        // The activity is the click listener, so the share button is handled in widgetClick.
        urlShare.setOnClickListener(this);
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_marketing);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        assignViews();
        setTitleText("全民营销");
        rule.setText(ruleStr);
        datas = new ArrayList<HashMap<String, String>>();
        adapter = new MarketingAdapter(listView, datas,
                R.layout.activity_marketing_list_item);
        listView.setAdapter(adapter);

        // BOTH lets the scroll view be pulled from the top to reload and from the bottom to load
        // more.
        refreshScrollview.setMode(PullToRefreshBase.Mode.BOTH);
        refreshScrollview
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        // Pull-down starts again from page 1, whose reply clears the list, and
                        // shows the progress dialog.
                        isShowProgress = true;
                        currentPage = 1;
                        getData();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        isShowProgress = false;
                        // When the last reply had no entries, pull-up ends at once without a
                        // request, so currentPage stays unchanged.
                        if (isLoadMore) {
                            currentPage++;
                            getData();
                        } else {
                            refreshScrollview.onRefreshComplete();
                        }
                    }
                });
        getData();
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
        case R.id.url_share:
            // ShareUtiles is created once and reused; each tap gives it the latest record before
            // opening the dialog.
            if (shareUtiles == null) {
                shareUtiles = new ShareUtiles(this, null);
                shareUtiles.setShareEntity(record);
                shareUtiles.showShareDialog();
            } else {
                shareUtiles.setShareEntity(record);
                shareUtiles.showShareDialog();
            }
            break;
        default:
            break;
        }
    }

    private void getData() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("uid", readUID());
            jsonObj.put("token", readToken());
            jsonObj.put("page", currentPage);
            // Ten entries per page.
            jsonObj.put("pagesize", 10);
        } catch (JSONException e1) {
            KJLoger.exception(e1);
        }
        httpPost(jsonObj, TMConfig.IP + "user/marketlist");
    }

    @Override
    protected void onHttpSuccess(int statusCode, Header[] headers,
            JSONObject response, int httpCode) {
        super.onHttpSuccess(statusCode, headers, response, httpCode);
        try {
            if (response.optInt("status", 0) == 1) {
                JSONObject data = response.optJSONObject("data");
                String total = data.optString("total");
                String money = data.optString("money");
                String shareMsg = data.optString("shareMsg");
                String shareUrl = data.optString("shareUrl");
                String shareImg = data.optString("shareImg");
                String shareTitle = data.optString("shareTitle");
                JSONObject interfaceObject = data.optJSONObject("interface");
                // A missing interface object leaves wxID null rather than empty.
                String wxID = interfaceObject == null ? null : interfaceObject.optString("app_id");
                record = new ShareEntity();
                record.title = shareTitle;
                record.msg = shareMsg;
                record.url = shareUrl;
                record.imageurl = shareImg;
                record.wxID = wxID;
                moneyView.setOriginalStr("", money, "");
                moneyView.startDraw();
                inviteCount.setText("邀请广告主总计：" + total);
                // The list is cleared only for page 1, so pull-down replaces it and later pages
                // append; two pages of 10 give 20 rows.
                if (currentPage == 1) {
                    datas.clear();
                }
                JSONArray marketlist = data.optJSONArray("marketlist");
                int length = marketlist == null ? 0 : marketlist.length();
                // An empty or missing list stops further pull-up requests and shows the footer
                // tips. The no-more-data toast appears only past page 1, and on page 1 the list is
                // left empty.
                if (marketlist == null || marketlist.length() <= 0) {
                    isLoadMore = false;
                    setFooterTips(refreshScrollview);
                    if (currentPage != 1) {
                        showToast("没有更多数据...");
                    }
                } else {
                    isLoadMore = true;
                    for (int i = 0; i < length; i++) {
                        HashMap<String, String> adMap = new HashMap<String, String>();
                        JSONObject json = marketlist.optJSONObject(i);
                        // Entries that are not objects are skipped; a missing cmid defaults to 0
                        // and other missing fields to empty strings.
                        if (json == null) {
                            continue;
                        }
                        adMap.put("cmid", json.optString("cmid", "0"));
                        adMap.put("money", json.optString("money", ""));
                        adMap.put("company", json.optString("company", ""));
                        datas.add(adMap);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }

    @Override
    protected void onHttpFailure(int httpCode) {
        super.onHttpFailure(httpCode);
        // A page that failed to load is asked for again at the next pull-up.
        if (currentPage > 1) {
            currentPage--;
        }
    }

    @Override
    protected void onHttpFinish(int httpCode) {
        super.onHttpFinish(httpCode);
        // Runs after success and failure alike, so the pull indicator always stops.
        refreshScrollview.onRefreshComplete();
    }

    /**
     * Binds each row's company name and money amount from the maps built in onHttpSuccess.
     */
    class MarketingAdapter extends CJAdapter<HashMap<String, String>> {

        public MarketingAdapter(AbsListView view,
                Collection<HashMap<String, String>> mDatas, int itemLayoutId) {
            super(view, mDatas, itemLayoutId);
        }

        @Override
        public void convert(AdapterHolder helper, HashMap<String, String> item,
                boolean isScrolling) {
            helper.setText(R.id.name_item, item.get("company"));
            helper.setText(R.id.money_item, item.get("money"));
        }
    }
}
