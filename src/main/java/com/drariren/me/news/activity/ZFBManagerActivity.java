/*
 * Lists the same cashaccount/list accounts (account_type 2) with row controls to make an account
 * the default, delete it after confirmation, or edit it; adding and editing open
 * AddZFBCradActivity. Each account request posts uid, token and an account_id with a request code.
 * onHttpSuccess dispatches on that code to httpQuery, httpDefault or httpDel, each of which
 * rebuilds or updates datas and refreshes the ZFBAdapter. tempItem carries the row map chosen in
 * select into accountOper and httpDefault. A qualifying result from AddZFBCradActivity reloads the
 * list.
 */
package com.drariren.me.news.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drariren.me.news.R;
import com.drariren.me.news.adapter.ZFBAdapter;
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

public class ZFBManagerActivity extends BaseActivity {
	private ZFBAdapter adapter;
	private MyListView listView;
	private ArrayList<Map<String, Object>> datas;

	/**
	 * Used both as the request code for AddZFBCradActivity and as the result code onActivityResult
	 * expects.
	 */
	public static final int REQUEST_CODE_EDIT = 1000;
	public static final int HTTP_QUERY = 100;
	public static final int HTTP_DEFAULT = 101;
	public static final int HTTP_DELETE = 102;

	@BindView(click = true, id = R.id.add_account)
	private TextView add_account;
	private RelativeLayout add_account_layout;
	@Override
	public void setRootView() {
		setContentView(R.layout.activity_zfb_manager);
	}

	@Override
	public void initData() {
		super.initData();
		datas = new ArrayList<Map<String, Object>>();
	}

	@Override
	public void initWidget() {
		super.initWidget();

		setTitleText("我的支付宝");

		listView = (MyListView) this.findViewById(R.id.zfb_list);
		add_account_layout = (RelativeLayout) findViewById(R.id.add_account_layout);
		add_account_layout.setOnClickListener(this);
		// The adapter shares datas; the handlers mutate that list and then call refresh.
		adapter = new ZFBAdapter(listView, datas, R.layout.list_item_zfb);
		listView.setAdapter(adapter);
		getData();
	}

	public void getData() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", readUID());
			jsonObj.put("token", readToken());
			jsonObj.put("account_type", 2);
		} catch (JSONException e1) {
			KJLoger.exception(e1);
		}

		httpPost(jsonObj, TMConfig.IP + "cashaccount/list", HTTP_QUERY);
	}

	@Override
	protected void onHttpSuccess(int errorNo, Header[] headers,
			JSONObject response, int httpCode) {
		super.onHttpSuccess(errorNo, headers, response, httpCode);
		switch (httpCode) {
		case HTTP_QUERY:
			httpQuery(response);
			break;
		case HTTP_DEFAULT:
			httpDefault(response);
			break;
		// The success toast and the clearing of tempItem happen whatever the status is; only
		// httpDel checks for status 1.
		case HTTP_DELETE:
			showToast("操作成功");
			tempItem = null;
			httpDel(response);
			break;
		}
	}

	private void httpDefault(JSONObject response) {
		try {
			int status = response.optInt("status", 0);
			if (status == 1) {
				showToast("操作成功");
				// The tapped row becomes 1 and every other row 0. The match is by object identity,
				// so it only works while datas still holds the map that select stored.
				for (Map<String, Object> data : datas) {
					if (tempItem == data) {
						data.put("is_default", 1);
					} else {
						data.put("is_default", 0);
					}
				}
				adapter.refresh(datas);
				tempItem = null;
			} else {
				showToast("操作失败");
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	private void httpQuery(JSONObject response) {
		try {
			int status = response.optInt("status", 0);
			if (status == 1) {
				// Here the count is the real array length. A missing data or list throws, which is
				// logged, and the list is left as it was.
				JSONArray JsonDatas = response.optJSONObject("data")
						.optJSONArray("list");
				int count = JsonDatas.length();
				datas.clear();
				if (count > 0) {
					for (int i = 0; i < count; i++) {
						Map<String, Object> bankData = new HashMap<String, Object>();
						JSONObject data = JsonDatas.optJSONObject(i);
						bankData.put("is_default", data.optInt("is_default", 0));
						bankData.put("account_num",
								data.optString("account_num", ""));
						bankData.put("account_id",
								data.optInt("account_id", 0));
						bankData.put("account_name",
								data.optString("account_name", ""));
						bankData.put("plat_name",
								data.optString("plat_name", ""));
						datas.add(bankData);
					}
				}
				adapter.refresh(datas);
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	private void httpDel(JSONObject response) {
		try {
			int status = response.optInt("status", 0);
			if (status == 1) {

				// In the delete reply, data is itself the array of remaining accounts, not
				// data.list, so the list is rebuilt without another query. For example, deleting
				// one of three accounts returns two, and datas ends with two maps.
				JSONArray JsonDatas = response.optJSONArray("data");
				int count = JsonDatas.length();
				datas.clear();
				if (count > 0) {
					for (int i = 0; i < count; i++) {
						Map<String, Object> bankData = new HashMap<String, Object>();
						JSONObject data = JsonDatas.optJSONObject(i);
						bankData.put("is_default", data.optInt("is_default", 0));
						bankData.put("account_num",
								data.optString("account_num", ""));
						bankData.put("account_id",
								data.optInt("account_id", 0));
						bankData.put("account_name",
								data.optString("account_name", ""));
						bankData.put("plat_name",
								data.optString("plat_name", ""));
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
		// The row icon ids read the row map from the clicked view's tag, which carries no key
		// here.
		switch (v.getId()) {
		case R.id.add_account:
			Intent intent = new Intent(this, AddZFBCradActivity.class);
			this.startActivityForResult(intent, REQUEST_CODE_EDIT);
			break;
		case R.id.selected_icon:
			select(v, "cashaccount/default", HTTP_DEFAULT);
			break;
		case R.id.delte_icon:
			showDelteDialog(v);

			break;
		case R.id.edit_icon:
			edit(v);
			break;
		}
	}

	private void edit(View v) {
		try {
			Intent intent = new Intent(this, AddZFBCradActivity.class);
			// The account_id cast unboxes the Integer that httpQuery and httpDel store.
			Map<String, Object> item = (Map<String, Object>) v.getTag();
			intent.putExtra("account_id", (int) item.get("account_id"));
			intent.putExtra("account_num", (String) item.get("account_num"));
			intent.putExtra("account_name", (String) item.get("account_name"));
			intent.putExtra("plat_name", (String) item.get("plat_name"));
			this.startActivityForResult(intent, REQUEST_CODE_EDIT);
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	private void select(View v, String url, int code) {
		try {
			// tempItem is set for every call, deletions included. A delete skips the default
			// check, so even the default account can be removed; other URLs act only on rows whose
			// is_default is 0.
			tempItem = (Map<String, Object>) v.getTag();
			// 删除的时候不用判断是否为默认
			if ("cashaccount/del".equals(url)) {
				accountOper(url, code);
			} else {
				// 如果非默认账户
				if ((Integer) tempItem.get("is_default") == 0) {
					accountOper(url, code);
				}
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	/**
	 * Depends on select having just set tempItem; a null tempItem throws here and is logged by
	 * select's catch.
	 */
	private void accountOper(String url, int code) {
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

	Map<String, Object> tempItem = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only when both codes equal 1000. A result such as RESULT_OK (-1) does not
		// trigger a refresh.
		if (requestCode == 1000 && resultCode == REQUEST_CODE_EDIT) {
			getData();
		}
	}

	protected AlertDialog hintDialog;

	public void showDelteDialog(final View v) {
		// show() comes before setContentView because AlertDialog installs its own layout when
		// first shown, which would replace a layout set earlier.
		hintDialog = new AlertDialog.Builder(this).create();
		hintDialog.show();
		hintDialog.getWindow().setContentView(R.layout.custom_dialog);
		((TextView) hintDialog.getWindow().findViewById(R.id.editext))
				.setText("确认删除此账户？");
		Button confrim = (Button) hintDialog.getWindow().findViewById(
				R.id.confirm);
		confrim.setText("确定");
		// Confirm closes the dialog and deletes the account whose map is in the tag of the
		// captured view v. Each call builds a new dialog and overwrites hintDialog.
		confrim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				hintDialog.dismiss();
				select(v, "cashaccount/del", HTTP_DELETE);
			}
		});
		hintDialog.getWindow().findViewById(R.id.cancel)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						hintDialog.dismiss();
					}
				});
	}

}
