/*
 * Offers multi-selection of interests built from the same application-wide JSON array, and
 * pre-marks each entry whose name occurs in the "interestname" extra. InterestAdapter serves as
 * both the list adapter and the item-click listener. Its mDatas list, which holds the same maps,
 * is read back when the confirm button is pressed. Confirm joins the selected names and ids into
 * comma-separated strings. With "tag" 1 it returns them with result 201; otherwise it posts the
 * ids as "hobby" and finishes with result 200 on success.
 */
package com.drariren.me.news.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.drariren.me.news.R;
import com.drariren.me.news.adapter.InterestAdapter;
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

public class SelectInterestActivity extends BaseActivity {

	ListView list_interest;
	JSONArray jsonArray;
	Context context;
	InterestAdapter adapter;
	/**
	 * options and methid are reset and rebuilt on every confirm click, so repeated clicks never
	 * accumulate.
	 */
	String options = ""; 
	String methid = ""; 
	int tag;

	String interest_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list_interest = (ListView) findViewById(R.id.list_interest);
		context = this;
		// This extra must be present, because contains is called on it for every entry.
		String interestname = getIntent().getStringExtra("interestname");
		tag = getIntent().getIntExtra("tag", 0);

		if (readToken().toString().length() <= 5) {
			showToast(this, "请登录后查看用户信息！", Toast.LENGTH_LONG);
		}

		jsonArray = ((MyApplication) getApplicationContext()).getArray();
		ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();

		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {

				HashMap<String, String> map = new HashMap<String, String>();
				try {
					String name = jsonArray.getJSONObject(i).getString("name");
					String id = jsonArray.getJSONObject(i).getString("id");
					map.put("name", name);
					map.put("id", id);
					// This is a substring test, not a list lookup. With interestname "Martial
					// Arts", an entry named "Art" is also pre-selected.
					if(interestname.contains(name))
					{
						// Every map gets an "isSelect" of "1" or "0", so the equals call in
						// myclick never meets a null.
						map.put("isSelect", "1");
					}else
					{
						map.put("isSelect", "0");
					}
					
					listItem.add(map);
				} catch (JSONException e) {
					KJLoger.exception(e);
				}
			}
		}
	// The adapter receives listItem itself; myclick later casts adapter.mDatas back to this map
	// type to read each "isSelect" flag.
	adapter = new InterestAdapter(list_interest,listItem,interestname,R.layout.interest_item);
		list_interest.setOnItemClickListener(adapter);
		list_interest.setAdapter(adapter);

	}

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_select_interest);
	}

	public void myclick(View v){
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_interest:

			// The adapter is expected to have updated the "isSelect" values of these maps when
			// rows were tapped.
			ArrayList<HashMap<String, String>> state = (ArrayList) adapter.mDatas;
			options = "";
			methid = "";
			for (int j = 0; j < state.size(); j++) {
				if (state.get(j).get("isSelect").equals("1")) {
					HashMap<String, String> map = state.get(j);
					String username = map.get("name").toString();
					String id = map.get("id").toString();
					// Each selected item appends a trailing comma. Selecting Music (id 3) and
					// Travel (id 7) gives options "Music,Travel," and methid "3,7,".
					options += username + ",";
					methid += id + ",";
				}

			}

			if (tag == 1) {
				// Only options loses its trailing comma, giving "Music,Travel"; methid stays
				// "3,7,". With nothing selected, both are empty strings.
				if (options.length() > 0) {
					options = options.substring(0, options.length() - 1);
				}
				Intent intent = new Intent();// 创建Intent对象
				intent.putExtra("options", options);// 把返回数据存入Intent
				intent.putExtra("methid", methid);
				// Result code 201 marks a local selection, while a saved change returns 200 from
				// onHttpSuccess, so callers can tell the two apart.
				setResult(201, intent);// 设置返回数据
				finish();
			} else {
				submitData();
			}
			
			break;
		default:
			break;
		}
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
			// methid is sent exactly as built in myclick, trailing comma included.
			jsonObj.put("hobby", methid);
		} catch (JSONException e1) {
			KJLoger.exception(e1);
		}
		httpPost(jsonObj, TMConfig.IP + "user/userinfo");
	}

	@Override
	protected void onHttpSuccess(int statusCode, Header[] headers,
			JSONObject response, int httpCode) {
		super.onHttpSuccess(statusCode, headers, response, httpCode);
		try {
			
			if (response.getInt("status") == 1) {
				Intent intent = new Intent();// 创建Intent对象
				// A missing "data" object makes toString throw; the exception is caught below and
				// the activity stays open.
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
