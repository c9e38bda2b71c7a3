/*
 * Shows the industries from the application-wide JSON array as a list and handles a tap in one of
 * two ways. When launched with the "tag" extra equal to 1, it returns the tapped industry id to
 * the caller. Otherwise it posts that id to "user/userinfo" as the user's industry. The reply
 * arrives in onHttpSuccess, which finishes with result 200 and the server's data on status 1, or
 * toasts the server message and stays open.
 */
package com.drariren.me.news.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.drariren.me.news.R;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.base.MyApplication;
import com.drariren.me.news.config.TMConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

public class SelectIndustryActivity extends BaseActivity {

	ListView list_industry;
	JSONArray jsonArray;
	Dialog progressDialog;
	
	String industry_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list_industry = (ListView) findViewById(R.id.list_industry);
		
		// A token of five characters or fewer counts as not logged in, but this only shows a
		// toast; the list is still built and a tap still sends a request.
		if (readToken().toString().length() <= 5) {
			showToast(this, "请登录后查看用户信息！", Toast.LENGTH_LONG);
		}
		
		// Every element must be an object with "name" and "id". A null array leaves the list
		// empty.
		jsonArray = ((MyApplication) getApplicationContext()).getArray();
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {

				HashMap<String, Object> map = new HashMap<String, Object>();
				// A map is added only after both fields are read, so a bad entry is logged and
				// skipped. Row positions then still match the indices of listItem, which the click
				// handler relies on.
				try {
					String name = jsonArray.getJSONObject(i).getString("name");
					String id = jsonArray.getJSONObject(i).getString("id");
					map.put("name", name);
					map.put("id", id);
					listItem.add(map);
				} catch (JSONException e) {
					KJLoger.exception(e);
				}
			}
		}

		// Only "name" is bound, to R.id.cityname in the city_list row; "id" stays in the map so
		// the click handler can read it.
		SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem,// 数据源
				R.layout.city_list,
				new String[] { "name" },
				new int[] { R.id.cityname });

		list_industry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				HashMap<String, Object> cmap = listItem.get(position);
				// industry_id must be set here before submitData runs, because submitData reads
				// the field rather than taking a parameter.
				industry_id = (String)cmap.get("id");
				if (getIntent().getIntExtra("tag", 0) == 1) {
					// Picker mode: the caller gets result code 200 with the id under "industryID",
					// and no request is sent.
					setResult(200, new Intent().putExtra("industryID", industry_id));
					finish();
				} else {
				submitData();
				}
			}
		});
		list_industry.setAdapter(listItemAdapter);

	}

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_select_industry);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		setTitleText("选择行业");
	}





	/**
	 * 提交数据
	 */
	public void submitData() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", readUID());
			jsonObj.put("token", readToken());
			jsonObj.put("edit", 1);
			jsonObj.put("industry", industry_id);
		} catch (JSONException e1) {
			KJLoger.exception(e1);
		}
		// No request code is passed, so onHttpSuccess handles every reply without checking
		// httpCode.
		httpPost(jsonObj, TMConfig.IP + "user/userinfo");
	}

	@Override
	protected void onHttpSuccess(int statusCode, Header[] headers,
			JSONObject response, int httpCode) {
		super.onHttpSuccess(statusCode, headers, response, httpCode);
		try {
			if (response.getInt("status") == 1) {
				Intent intent = new Intent();// 创建Intent对象
				// If "data" is missing, optJSONObject gives null, and the resulting exception is
				// caught below, so the activity stays open.
				intent.putExtra("data", response.optJSONObject("data").toString());// 把返回数据存入Intent
				intent.putExtra("msg", "修改成功!");// 把返回数据存入Intent
				setResult(200, intent);// 设置返回数据
				finish();
			} else {
				String msg = response.getString("msg");
				showToast(msg);
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}
}
