/*
 * Shows a paged list of notices, ten per page, fetched by posting the user's uid, token and page
 * number to the notice endpoint. Pulling down resets the page to 1 and fetches again. Pulling up
 * moves to the next page only while the last response still returned items. The shared fields
 * current_page and itemlist, plus the inherited isLoadMore, link the pull listener, the request
 * and the response handling. Each successful response is flattened into string maps in itemlist,
 * which the adapter renders, and every finished request stops the pull animation.
 */
package com.drariren.me.news.activity;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.drariren.me.news.R;
import com.drariren.me.news.adapter.MessageAdapter;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.config.TMConfig;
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
 * @Description: 消息列表
 */
public class MessageListActivity extends BaseActivity {
    PullToRefreshListView refreshListView;
    MessageAdapter adapter;
    ArrayList<HashMap<String, String>> itemlist ;
    /**
     * Starts at 1: a page-1 response replaces the list, and any later page is appended to it.
     */
    int current_page = 1; // 当前是第几页

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_message_list);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        setTitleText("消息");
        refreshListView = (PullToRefreshListView) findViewById(R.id.notice_pull);
        itemlist = new ArrayList<HashMap<String, String>>();
        // The pull view shows this layout whenever the adapter has no rows, for example before the
        // first response or when page 1 comes back empty.
        View no_information = LayoutInflater.from(this).inflate(R.layout.no_information_layout, null);
        refreshListView.setEmptyView(no_information);
        ListView listView = refreshListView.getRefreshableView();
        listView.setDivider(new ColorDrawable(0x7FCCCCCC));
        listView.setDividerHeight(1);
        // BOTH turns on pull-down, which reloads from page 1, and pull-up, which loads the next
        // page.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // This is reset before the request so that doHttpListDataCallBack clears itemlist
                // instead of appending to it.
                current_page = 1;

                isShowProgress = true;
                getDatas();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                try {
                    isShowProgress = false;
                    // isLoadMore is false once a page has come back empty. No request is then
                    // sent, so the pull-up spinner must be stopped here because onHttpFinish will
                    // not run.
                    if (isLoadMore) {
                        current_page++;
                        getDatas();
                    } else refreshListView.onRefreshComplete();
                } catch (Exception e) {
                    KJLoger.exception(e);
                }
            }
        });

        // The adapter receives the same itemlist object that doHttpListDataCallBack fills, and it
        // also handles row clicks.
        adapter = new MessageAdapter(refreshListView.getRefreshableView(),itemlist,R.layout.notice_item);
        refreshListView.setAdapter(adapter);
        refreshListView.setOnItemClickListener(adapter);
        getDatas();

    }

    public void getDatas() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("uid", readUID());
            jsonObj.put("token", readToken());
            // The page is read when the request is built, so the listeners must change
            // current_page before calling getDatas.
            jsonObj.put("page", current_page);
            jsonObj.put("pagesize", 10);
        } catch (JSONException e) {
            KJLoger.exception(e);
        }
        httpPost(jsonObj, TMConfig.IP + "main/notice");
    }

    @Override
    protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject response, int httpCode) {
        super.onHttpSuccess(statusCode, headers, response, httpCode);
        doHttpListDataCallBack(response);
    }

    @Override
    protected void onHttpFinish(int httpCode) {
        super.onHttpFinish(httpCode);
        try {
            // This runs after every request, whether it succeeded or not, so the pull spinner
            // always stops.
            refreshListView.onRefreshComplete();
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }

    private void doHttpListDataCallBack(JSONObject object) {
        try {
            int status = object.getInt("status");
            if (status == 1) {
                // A page-1 response replaces the old rows. For page 3, the ten new rows are added
                // after the twenty already held.
                if (current_page <= 1) itemlist.clear();
                KJLoger.debug("itemlist.size()="+itemlist.size());
                String num = object.optJSONObject("data").optString("number");
                JSONArray noticeList = object.getJSONObject("data").getJSONArray("noticeList");
                int count = noticeList.length();
                if (noticeList != null && count > 0) {
                    // A non-empty page keeps pull-up loading on. Only a later empty page turns it
                    // off.
                    isLoadMore = true;
                    HashMap<String, String> map;
                    for (int i = 0; i < count; i++) {
                        map = new HashMap<>();
                        JSONObject notice = (JSONObject) noticeList.get(i);
                        // noticeID is required: if it is missing, getString throws and handling of
                        // this response ends in the catch below. The other fields fall back to
                        // empty strings.
                        String mission_id = notice.getString("noticeID");
                        String title = notice.optString("title","");
                        String time = notice.optString("releasedate","");
                        String news = notice.optString("new","");
                        String type = notice.optString("type","");
                        // The id is stored under mission_id, the same key name that
                        // MessageinfoActivity reads from its intent extras.
                        map.put("mission_id", mission_id);
                        map.put("title", title);
                        map.put("type", type);
                        map.put("news", news);
                        map.put("time", time);
                        map.put("content", notice.optString("content",""));
                        itemlist.add(map);
                    }
                } else {
                    isLoadMore = false;
                    setFooterTips(refreshListView);
                    // The toast appears only for later pages. An empty first page is covered by
                    // the empty view instead.
                    if(current_page != 1) showToast("没有更多数据...");
                }
                adapter.refresh(itemlist);
            } else {
                String msg = object.getString("msg");
                // A failed status whose message is "数据为空" (no data) stays silent. Any other
                // message is shown as a long toast.
                if(!msg.equals("数据为空"))
                    showToast(ctx, msg, Toast.LENGTH_LONG);
            }
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }

}
