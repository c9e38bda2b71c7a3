/*
 * Lists new-user tasks in a pull-to-refresh list. Data is requested from initWidget, on every
 * onResume and on each pull. A status-1 reply rebuilds the list: each task becomes a string map
 * made from its "android" object's keys plus name, money, status and imageurl, and the adapter is
 * refreshed. onHttpFinish always ends the refresh indicator, whether the request succeeded or
 * failed.
 */
package com.drariren.me.news.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.drariren.me.news.R;
import com.drariren.me.news.adapter.NewTaskAdapter;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.config.TMConfig;
import com.drariren.me.news.widget.tmpull.PullToRefreshBase;
import com.drariren.me.news.widget.tmpull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

public class NewTaskActvity extends BaseActivity implements View.OnClickListener {

    List<HashMap<String, String>> list;
    private NewTaskAdapter adapter;
    private PullToRefreshListView refreshListView;
    private ListView everday_listview;
    private Intent intent;
    View header;


    @Override
    public void setRootView() {
        setContentView(R.layout.activity_new_task);
        // The pull list is looked up here so that initWidget can take its inner ListView and
        // attach listeners.
        refreshListView = (PullToRefreshListView) findViewById(R.id.refreshlistView);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        setTitleText("新手任务");
        everday_listview = refreshListView.getRefreshableView();
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getDatas();
            }
        });
        adapter = new NewTaskAdapter(everday_listview, list, R.layout.activity_new_task_item);
        refreshListView.setAdapter(adapter);

        // The adapter also handles item clicks, so it must be able to tell which task a row is
        // from its own data.
        refreshListView.setOnItemClickListener(adapter);

        list = new ArrayList<>();
        getDatas();
    }


    private void getDatas() {

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("uid", readUID());
            jsonObj.put("token", readToken());
        } catch (JSONException e1) {
            KJLoger.exception(e1);
        }
        httpPost(jsonObj, TMConfig.IP + "user/newusertask");

    }

    @Override
    protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject response, int httpCode) {
        super.onHttpSuccess(statusCode, headers, response, httpCode);
        // A missing status reads as 0 and takes the failure branch.
        int status = response.optInt("status");
        if (status == 1) {
            //执行成功
            list.clear();
            JSONArray datalist = response.optJSONArray("data");
            int length = datalist.length();
            for (int i = 0; i < length; i++) {
                HashMap<String, String> map = new HashMap<>();
                JSONObject ject = (JSONObject) datalist.opt(i);
                String name = ject.optString("name");
                String money = ject.optString("money");
                String imageurl = ject.optString("imageurl");
                String mission_status = ject.optString("status");
                JSONObject android = ject.optJSONObject("android");
                // Every key of the task's android object is copied first as a string; the fixed
                // keys put afterwards overwrite any android entry with the same name, for example
                // an android "name".
                Iterator<String> keys = android.keys();
                while (keys.hasNext()){
                    String key = keys.next();
                    map.put(key,android.optString(key, ""));
                }
                map.put("name", name);
                map.put("money", money);
                // The task's own status is stored as mission_status.
                map.put("mission_status", mission_status);
                map.put("imageurl", imageurl);

                list.add(map);
            }
            // The adapter receives the rebuilt list each time.
            adapter.refresh(list);

        } else {
            //执行失败
            String msg = response.optString("msg");
            showToast(ctx, msg, 1);
        }
    }

    @Override
    protected void onHttpFinish(int httpCode) {
        super.onHttpFinish(httpCode);
        try {
            // Runs after every request, success or failure, so the pull indicator always stops;
            // exceptions are only logged.
            refreshListView.onRefreshComplete();
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads whenever the screen comes back, so task states change after the user returns
        // from another screen.
        getDatas();
    }

}
