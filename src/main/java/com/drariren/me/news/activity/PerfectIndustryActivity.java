/*
 * Shows the industry step of the profile flow, keeping sex, birthday, province and city from the
 * launching intent. getInfo posts to the enum-list endpoint with its own AsyncHttpClient, so it
 * unwraps the response itself: the alldata field is Base64-decoded, decrypted with
 * TMStringUtils.DES and parsed as JSON before the industry array is read. Tapping a grid cell
 * highlights it and stores its id in industryID. The next button requires that id before
 * forwarding everything to PerfectIncomeActivity.
 */
package com.drariren.me.news.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.drariren.me.news.R;
import com.drariren.me.news.adapter.PerfectAdapter;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.config.TMConfig;
import com.drariren.me.news.utils.Base64;
import com.drariren.me.news.utils.TMStringUtils;
import com.drariren.me.news.widget.MyGridview;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

public class PerfectIndustryActivity extends BaseActivity implements View.OnClickListener {
	ArrayList<HashMap<String, String>> itemlist;
	private MyGridview gridview;
	private Button back;
	private Button next;
	private TextView title;
	/**
	 * Starts empty rather than null; the next-button check treats both the same way.
	 */
	private String industryID = "";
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
	}

	@Override
	public void initWidget() {
		super.initWidget();
		setTitleText("完善资料");
		title.setText("您的行业是");
		back.setOnClickListener(this);
		next.setOnClickListener(this);
		sex = getIntent().getIntExtra("sex", 0);
		province = getIntent().getStringExtra("province");
		city = getIntent().getStringExtra("city");
		birthday = getIntent().getStringExtra("birthday");
		getInfo();
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.next:
			// Blocks the next step until a cell has been tapped, or when the tapped entry had no
			// id and optString gave an empty string.
			if (null == industryID || industryID.length() == 0) {
				showToast("必须选择一项才可点击下一步");
			} else {
				Intent intent = new Intent(ctx, PerfectIncomeActivity.class);
				intent.putExtra("industryID", industryID);
				intent.putExtra("sex", sex);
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

	private void getInfo() {
		RequestParams params = new RequestParams();
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(TMConfig.IP + "comm/enumlist", params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				// The dialog opened here is closed in onFinish, which the library calls after both
				// success and failure.
				showProgressDialog("努力加载中...");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject datas) {
				super.onSuccess(statusCode, headers, datas);
				try {
					KJLoger.debug("datas" + datas);
					// A response without alldata is ignored silently: no grid, no toast.
					if (datas.has("alldata")) {
						String content = datas.getString("alldata");
						// The unwrap runs alldata string to Base64 bytes to decrypted text to
						// JSONObject. An IOException from these steps is only logged by the catch
						// below.
						byte[] dataBase64 = Base64.decode(content);
						String content2 = TMStringUtils.DES.decrypt(dataBase64);
						JSONObject jsonObject = new JSONObject(content2);
						KJLoger.debug("结果:" + content2);
						// getInt, getJSONObject and getJSONArray throw JSONException on missing
						// keys, so a payload without status, data or industry is only logged and
						// leaves the grid empty.
						int status = jsonObject.getInt("status");
						if (status == 1) {
							itemlist = new ArrayList<HashMap<String, String>>();
							JSONObject data = jsonObject.getJSONObject("data");
							JSONArray industry = data.getJSONArray("industry");
							for (int i = 0; i < industry.length(); i++) {
								HashMap<String, String> hashMap = new HashMap<String, String>();
								JSONObject jsonData = (JSONObject) industry.get(i);
								String id = jsonData.optString("id");//行业id
								String name = jsonData.optString("name");//行业名称
								hashMap.put("id", id);
								hashMap.put("name", name);
								itemlist.add(hashMap);
							}
							PerfectAdapter adapter = new PerfectAdapter(aty, itemlist, R.layout.activity_perfect_industry_item);
							gridview.setAdapter(adapter);
							gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									// Clears every cell's highlight before marking the tapped one,
									// so at most one cell shows as selected.
									int size = itemlist.size();
									for (int i = 0; i < size; i++) {
										LinearLayout layout = (LinearLayout) gridview.getChildAt(i).findViewById(R.id.layout);
										layout.setBackgroundResource(R.drawable.draw_bead_gray);
									}
									PerfectAdapter.ViewHolder tag = (PerfectAdapter.ViewHolder) view.getTag();
									tag.layout.setBackgroundResource(R.drawable.industry_corner);
									// itemlist and the adapter share order, so position maps
									// straight to the chosen industry's id.
									industryID = itemlist.get(position).get("id");
								}
							});
						} else {
							String errmsg = jsonObject.getString("msg"); //提示信息
							showToast(PerfectIndustryActivity.this, errmsg, 1);
						}
					}
				} catch (JSONException e) {
					// Decode and parse errors reach the user only as an empty grid, since nothing
					// here shows a message.
					KJLoger.exception(e);
				} catch (IOException e) {
					KJLoger.exception(e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, e, errorResponse);
				// Network or HTTP failures show a retry hint and log the status code and error
				// body.
				showToast(ctx, "连接失败，请检查网络或重试!", 1);
				KJLoger.debug("JSONObject errorResponse", "errorResponse=" + errorResponse + ",statusCode=" + statusCode);
			}

			@Override
			public void onFinish() {
				closeProgressDialog();
			}
		});
	}
}
