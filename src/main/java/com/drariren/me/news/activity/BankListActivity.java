/*
 * Lists the user's bank cards (account_type 1) and lets a tap make one the default. getData posts
 * to cashaccount/list under HTTP_QUERY when the widgets are built and on each resume. httpQuery
 * rebuilds datas as one map per card and refreshes the adapter. A row tap reads that row's map
 * from its view tag into tempItem; if the card is not yet the default, it posts
 * cashaccount/default under HTTP_DEFAULT. On success, httpDefault marks only that map as default
 * and closes the page. The title button opens BankManagerActivity with REQUEST_CODE_EDIT.
 */
package com.drariren.me.news.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.drariren.me.news.R;
import com.drariren.me.news.adapter.BankListAdapter;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.config.TMConfig;
import com.drariren.me.news.widget.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 银行卡列表
 *
 */
public class BankListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Request codes passed to httpPost and matched in onHttpSuccess to route each reply.
     */
    public static final int HTTP_QUERY = 100;
    public static final int HTTP_DEFAULT = 101;
    public static final int REQUEST_CODE_EDIT = 1000;
    private MyListView bank_list;
    /**
     * Declared with click = true so KJFrame binds the view and sends its clicks to widgetClick.
     */
    @BindView(id = R.id.share_title, click = true) private Button share_title;
    private BankListAdapter adapter;
    /**
     * One map per card with keys is_default, account_num, account_id, account_name, plat_name and
     * bank_image; the same list is handed to the adapter.
     */
    private ArrayList<Map<String, Object>> datas;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_bank_list);
    }

    @Override
    public void initData() {
        super.initData();
        // datas must exist before initWidget builds the adapter around it.
        datas = new ArrayList<>();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        bank_list = (MyListView) findViewById(R.id.bank_list);
        setTitleText("我的银行卡");

        share_title.setText("管理");
        share_title.setVisibility(View.VISIBLE);

        adapter = new BankListAdapter(bank_list, datas, R.layout.list_item_bank_selected);
        bank_list.setAdapter(adapter);
        bank_list.setOnItemClickListener(this);
        getData();
    }

    public void getData() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("uid", readUID());
            jsonObj.put("token", readToken());
            jsonObj.put("account_type", 1);
        } catch (JSONException e1) {
            KJLoger.exception(e1);
        }
        httpPost(jsonObj, TMConfig.IP + "cashaccount/list", HTTP_QUERY);
    }

    @Override
    protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject response, int httpCode) {
        super.onHttpSuccess(statusCode, headers, response, httpCode);
        switch (httpCode) {
            case HTTP_QUERY:
                httpQuery(response);
                break;
            case HTTP_DEFAULT:
                httpDefault(response);
                break;
            default:
                break;
        }
    }

    private void httpQuery(JSONObject response) {
        try {
            if (response.optInt("status", 0) == 1) {
                JSONObject jsonData = response.optJSONObject("data");
                // The loop count comes from total, not from the length of the list array.
                int count = jsonData.optInt("total", 0);

                // Cleared even when total is 0, so an account with no cards shows an empty list.
                datas.clear();

                if (count > 0) {//有银行列表
                    JSONArray list = jsonData.optJSONArray("list");

                    for (int i = 0; i < count; i++) {
                        Map<String, Object> bankData = new HashMap<>();
                        JSONObject data = list.optJSONObject(i);

                        bankData.put("is_default", data.optInt("is_default", 0));
                        bankData.put("account_num", data.optString("account_num", ""));
                        bankData.put("account_id", data.optInt("account_id", 0));
                        bankData.put("account_name", data.optString("account_name", ""));
                        bankData.put("plat_name", data.optString("plat_name", ""));
                        bankData.put("bank_image", data.optString("bank_image", ""));

                        datas.add(bankData);
                    }
                }
                adapter.refresh(datas);
            }
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.share_title:
                Intent intent = new Intent(this, BankManagerActivity.class);
                startActivityForResult(intent, REQUEST_CODE_EDIT);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        select(view, "cashaccount/default", HTTP_DEFAULT);
    }

    private void select(View v, String url, int code) {
        try {
            // The row's map is read from the tag under R.id.bean and kept in tempItem until the
            // reply arrives.
            tempItem = (Map<String, Object>) v.getTag(R.id.bean);
            // Tapping the card that is already the default sends no request.
            if ((Integer) tempItem.get("is_default") == 0) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("uid", readUID());
                    jsonObj.put("token", readToken());
                    jsonObj.put("account_id", tempItem.get("account_id"));
                } catch (JSONException e1) {
                    KJLoger.exception(e1);
                }
                httpPost(jsonObj, TMConfig.IP + url, code);
            }
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }

    /**
     * Holds the tapped map between the default request and its reply; httpDefault matches it by
     * object identity.
     */
    Map<String, Object> tempItem = null;

    private void httpDefault(JSONObject response) {
        try {
            if (response.optInt("status", 0) == 1) {
                showToast("操作成功");

                for (Map<String, Object> data : datas) {
                    // Reference comparison: only the exact map that was tapped gets is_default 1,
                    // and every other card gets 0.
                    if (tempItem == data) {
                        data.put("is_default", 1);
                    } else {
                        data.put("is_default", 0);
                    }
                }
                adapter.refresh(datas);
                tempItem = null;
                // After a successful change the page closes, and tempItem is cleared first.
                finish();
            } else {
                // On failure the page stays open and tempItem keeps the tapped map.
                showToast("操作失败");
            }
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }

}
