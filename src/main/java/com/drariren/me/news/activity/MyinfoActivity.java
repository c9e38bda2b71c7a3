/*
 * Shows the income details of one task, named by the "touid" extra: a header with name, price,
 * click count and total money above a paged list of per-click earnings. setRootView builds the
 * list with that header, allows pulling both ways and asks for page 1. Pulling down reloads page
 * 1, and pulling up asks for the next page only while the last response still had items.
 * onHttpSuccess fills the header and either replaces or extends the list depending on
 * current_page, and onHttpFinish ends the refresh indicator after every request.
 */
package com.drariren.me.news.activity;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drariren.me.news.R;
import com.drariren.me.news.adapter.MyinfoAdapter;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.config.TMConfig;
import com.drariren.me.news.widget.tmpull.PullToRefreshBase;
import com.drariren.me.news.widget.tmpull.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

public class MyinfoActivity extends BaseActivity {

    String id;

    TextView title;

    TextView pricem;

    TextView click;

    TextView total_money;
    Dialog progressDialog;

    ArrayList<HashMap<String, String>> itemlist;
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
    PullToRefreshListView refreshListView;

    MyinfoAdapter adapter;

    LinearLayout header;

    String ads_url ="";

    /**
     * Shared by both pull handlers, onHttpSuccess and onHttpFailure: it is the page last asked for
     * and decides whether a reply replaces or extends the list.
     */
    int current_page = 1;

    /**
     * Read from the extras; onHttpSuccess hides the click count for some values.
     */
    int ads_type;

    @Override
    public void setRootView() {
        setContentView(R.layout.my_info);

        refreshListView = (PullToRefreshListView) findViewById(R.id.myPulltolist);
        header = (LinearLayout) View.inflate(this,R.layout.my_info_head,null);

        title = (TextView)header.findViewById(R.id.title);
        pricem = (TextView)header.findViewById(R.id.price);
        click = (TextView)header.findViewById(R.id.click);
        total_money = (TextView)header.findViewById(R.id.total_money);
        ListView listView = refreshListView.getRefreshableView();
        listView.setDivider(new ColorDrawable(0xaa000000));
        listView.setDividerHeight(1);
        // On older Android versions a header must be added before setAdapter, which this method
        // calls further down.
        listView.addHeaderView(header);
        //创建列表适配器
        itemlist = new ArrayList<HashMap<String,String>>();
        adapter = new MyinfoAdapter(listView,itemlist,R.layout.shouyi_dynamic_item);
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {//刷新监听器
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                try {
                    // Pull-down sets the base class flag isShowProgress to true and pull-up sets
                    // it to false.
                    isShowProgress = true;
                    current_page = 1;
                    infodata(current_page);
                } catch (Exception e) {
                    KJLoger.exception(e);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                try {
                    isShowProgress = false;
                    if(isLoadMore) {
                        // The counter is increased before the request so it names the page being
                        // asked for; onHttpFailure steps it back.
                        infodata(++current_page);
                    }else {
                        // With no further page no request is made, so onHttpFinish will not run
                        // and the indicator must be ended here.
                        refreshListView.onRefreshComplete();
                    }

                } catch (Exception e) {
                    KJLoger.exception(e);
                }
            }
        });
        refreshListView.setAdapter(adapter);
        // Fails if the Intent has no extras. "touid" is sent as task_id.
        Bundle bundle = getIntent().getExtras();
        id = bundle.getString("touid");
        ads_type = bundle.getInt("ads_type");
        infodata(current_page);
    }

    @Override
    public void initWidget() {
        super.initWidget();

        setTitleText("收益明细");
    }

    /**
     * The parameter hides the field of the same name. No request code is passed, so onHttpSuccess
     * handles every reply without a switch.
     */
    public void infodata(int current_page) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("task_id",id);

            jsonObj.put("page",current_page);
            jsonObj.put("pagesize",10);
            jsonObj.put("uid",readUID());
            jsonObj.put("token",readToken());
        } catch (JSONException e1) {
            KJLoger.exception(e1);
        }
        httpPost(jsonObj, TMConfig.IP + "ads/taskinfo");
    }

    @Override
    protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject object, int httpCode) {
        super.onHttpSuccess(statusCode, headers, object, httpCode);
        try {
            int status = object.getInt("status");
            if (status == 1){
                // Page 1 replaces the list; later pages are appended to it.
                if(current_page<=1) {
                    itemlist.clear();
                }
               // getJSONObject and getString throw when a key is missing, which jumps to the catch
               // without touching the list; money uses optString instead.
               String price = object.getJSONObject("data").getString("ads_price");
                String name = object.getJSONObject("data").getString("ads_name");
                String num = object.getJSONObject("data").getString("times");
                String money = object.getJSONObject("data").optString("money");
                title.setText(name);
                // Ad types 6, 3 and 12 hide the click count.
                if(ads_type==6||ads_type==3||ads_type==12){
                    click.setVisibility(View.GONE);
                }else {
                    click.setVisibility(View.VISIBLE);
                    click.setText("点击："+num+"次");
                }
                pricem.setText("￥"+price+"/次");
                total_money.setText("￥"+money);
                //收益列表
                JSONArray exarr = object.optJSONObject("data").optJSONArray("click_info");
                int count = exarr != null ? exarr.length() : 0;
                // An empty or missing click_info ends paging: isLoadMore becomes false, a footer
                // tip appears, and the toast only shows past page 1.
                if(exarr!=null && count>0) {
                    isLoadMore = true;
                    for(int i=0;i<exarr.length();i++){
                        HashMap<String,String> map = new HashMap<String,String>();
                        JSONObject ject=(JSONObject)exarr.get(i);
                        String money1 = ject.optString("money");
                        String accept_time = ject.optString("click_time");
                        String income_percent = ject.optString("income_percent");
                        map.put("money", money1);
                        map.put("time",accept_time);
                        map.put("income_percent", income_percent);
                        itemlist.add(map);
                    }
                }else {
                    isLoadMore = false;
                    setFooterTips(refreshListView);
                    if (current_page != 1) {
                        showToast("没有更多数据...");
                    }
                }
                adapter.refresh(itemlist);
            } else {
                String msg = object.getString("msg");
                showToast(msg);
            }
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }

    @Override
    protected void onHttpFailure(int httpCode) {
        super.onHttpFailure(httpCode);
        // A page that failed to load is asked for again by the next pull-up.
        if (current_page > 1) {
            current_page--;
        }
    }

    @Override
    protected void onHttpFinish(int httpCode) {
        super.onHttpFinish(httpCode);
        try{
            // Runs after both success and failure, so the pull indicator never stays spinning.
            refreshListView.onRefreshComplete();
        }catch(Exception e){
            KJLoger.exception(e);
        }
    }
}
