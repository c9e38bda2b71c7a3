/*
 * Shows the banks the user can pick from when opening an account. getDatas posts uid and token to
 * cashaccount/getbank. Each successful reply appends one map per bank (bank_name, bank_num,
 * bank_image, id) to datas and refreshes the adapter, which also handles item clicks.
 * Pull-to-refresh clears datas first and then requests the list again.
 */
package com.drariren.me.news.activity;

import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import com.drariren.me.news.R;
import com.drariren.me.news.adapter.BankTypeAdapter;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.config.TMConfig;
import com.drariren.me.news.widget.tmpull.PullToRefreshBase;
import com.drariren.me.news.widget.tmpull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

public class BankTypesActivity extends BaseActivity {

	private PullToRefreshListView refreshListView;
	private ArrayList<Map<String, String>> datas;
	private BankTypeAdapter adapter;

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_bank_types);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		setTitleText("选择开户行");
		refreshListView = findViewById(R.id.pull_refresh_list);
		datas = new ArrayList<>();
		adapter = new BankTypeAdapter(refreshListView.getRefreshableView(), datas, R.layout.list_item_bank_type);
		ListView listView = refreshListView.getRefreshableView();
		// Gives a semi-transparent grey divider one pixel high.
		listView.setDivider(new ColorDrawable(0x7FCCCCCC));
		listView.setDividerHeight(1);
		refreshListView.setAdapter(adapter);
		refreshListView.setOnItemClickListener(adapter);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clearing before the request keeps rows from doubling, because the reply handler
				// only appends.
				if (datas != null) {
					datas.clear();
				}
				getDatas();
				// The refresh indicator is stopped right away; onHttpSuccess stops it again when
				// the reply arrives.
				refreshView.onRefreshComplete();
			}
		});
		getDatas();
	}

	private void getDatas() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", readUID());
			jsonObj.put("token", readToken());
		} catch (Exception e) {
			KJLoger.exception(e);
		}
		// No request code is given, so onHttpSuccess treats every reply as a bank list.
		httpPost(jsonObj, TMConfig.IP + "cashaccount/getbank");
	}

	@Override
	protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject response, int code) {
		super.onHttpSuccess(statusCode, headers, response, code);
		try {
			// This runs before the status check so the indicator also stops on a failed reply.
			refreshListView.onRefreshComplete();
			if (response.optInt("status", 0) == 1) {
				JSONArray banks = response.optJSONObject("data").optJSONArray("bank_list");
				int len = banks.length();
				for (int i = 0; i < len; i++) {
					JSONObject bank = banks.optJSONObject(i);
					Map<String, String> data = new HashMap<>();
					data.put("bank_name", bank.optString("bank_name", ""));
					data.put("bank_num", bank.optString("bank_num", ""));
					data.put("bank_image", bank.optString("bank_image", ""));
					data.put("id", bank.optString("id", ""));
					datas.add(data);
				}
				adapter.refresh(datas);
			} else {
				// Shows the server's msg, or a generic failure text when msg is absent.
				showToast(response.optString("msg", "操作失败"));
			}
		} catch (Exception e) {
		}
	}
}
