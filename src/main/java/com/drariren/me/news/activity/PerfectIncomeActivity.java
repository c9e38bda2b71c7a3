/*
 * Shows the monthly-income step of the profile flow. initWidget keeps the sex, industry, location
 * and birthday values from the launching intent and requests the enum list. onHttpSuccess then
 * fills the grid from the response's income array, and tapping a cell records that item's id in
 * incomeID. The next button forwards every earlier value plus incomeID to
 * PerfectEducationActivity, and refuses to continue until a cell has been tapped, because incomeID
 * starts null and only the item listener sets it.
 */
package com.drariren.me.news.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drariren.me.news.R;
import com.drariren.me.news.adapter.PerfectAdapter;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.config.TMConfig;
import com.drariren.me.news.widget.MyGridview;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class PerfectIncomeActivity extends BaseActivity implements View.OnClickListener {
	ArrayList<HashMap<String, String>> itemlist;
	private MyGridview gridview;
	private Button back;
	private Button next;
	private TextView title;
	private String incomeID;
	private String industryID;
	private int sex;
	String birthday;
	String province;
	String city;

	@Override
	public void setRootView() {
		setContentView(R.layout.perfect_data_select);
		gridview = (MyGridview) findViewById(R.id.gridview);
		back = (Button) findViewById(R.id.back);
		next = (Button) findViewById(R.id.next);
		title = (TextView) findViewById(R.id.title_text);
		title.setText("您的月收入是");
	}

	@Override
	public void initWidget() {
		super.initWidget();
		setTitleText("完善资料");
		industryID = getIntent().getStringExtra("industryID");
		// sex falls back to 0 when the extra is absent, while missing string extras come back null
		// and are forwarded unchanged.
		sex = getIntent().getIntExtra("sex", 0);
		province = getIntent().getStringExtra("province");
		city = getIntent().getStringExtra("city");
		birthday = getIntent().getStringExtra("birthday");
		back.setOnClickListener(this);
		next.setOnClickListener(this);
		httpPost(null, TMConfig.IP + "comm/enumlist");
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.next:
			// Covers both the initial null and an empty id, which optString yields when an income
			// entry has no id field.
			if (null == incomeID || incomeID.length() == 0) {
				showToast("必须选择一项才可点击下一步");
			} else {
				Intent intent = new Intent(this, PerfectEducationActivity.class);
				intent.putExtra("sex", sex);
				intent.putExtra("industryID", industryID);
				intent.putExtra("incomeID", incomeID);
				intent.putExtra("birthday", birthday);
				intent.putExtra("province", province);
				intent.putExtra("city", city);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject jsonObj, int httpCode) {
		super.onHttpSuccess(statusCode, headers, jsonObj, httpCode);
		// Any other status, including a missing one that optInt reads as 0, shows the server's msg
		// and builds no grid.
		if (jsonObj.optInt("status") == 1) {
			itemlist = new ArrayList<HashMap<String, String>>();
			JSONObject data = jsonObj.optJSONObject("data");
			JSONArray income = data.optJSONArray("income");
			int length = income.length();
			for (int i = 0; i < length; i++) {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				JSONObject jsonObject = (JSONObject) income.opt(i);
				String id = jsonObject.optString("id");//收入id
				String name = jsonObject.optString("name");//收入名称
				hashMap.put("id", id);
				hashMap.put("name", name);
				itemlist.add(hashMap);
			}
			PerfectAdapter adapter = new PerfectAdapter(aty, itemlist, R.layout.activity_perfect_industry_item);
			gridview.setAdapter(adapter);
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Every child is reset to the gray background first, so only the tapped cell
					// ends up highlighted; the selection itself is kept only as the id string.
					int size = itemlist.size();
					for (int i = 0; i < size; i++) {
						LinearLayout layout = (LinearLayout) gridview.getChildAt(i).findViewById(R.id.layout);
						layout.setBackgroundResource(R.drawable.draw_bead_gray);
					}
					PerfectAdapter.ViewHolder tag = (PerfectAdapter.ViewHolder) view.getTag();
					tag.layout.setBackgroundResource(R.drawable.industry_corner);
					// position indexes itemlist directly because the adapter was built from that
					// same list.
					incomeID = itemlist.get(position).get("id");
				}
			});
		} else {
			String errmsg = jsonObj.optString("msg"); //提示信息
			showToast(ctx, errmsg, 1);
		}
	}
}
