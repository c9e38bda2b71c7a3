/*
 * Lists the user's cash accounts of type 1 and lets the user add, edit, delete or make one the
 * default. getData posts uid, token and account_type to cashaccount/list. onHttpSuccess routes
 * each reply by its request code to a parser that rebuilds datas, the list the adapter was built
 * on. Row icon clicks reach widgetClick with the row's map as the view tag; select stores that map
 * in tempItem, httpAccountOpe reads account_id from it, and the default and delete replies clear
 * it. Coming back from the add/edit screen with EDIT_SUCCESS reloads the list.
 */
package com.drariren.me.news.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drariren.me.news.R;
import com.drariren.me.news.adapter.BankAdapter;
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

public class BankManagerActivity extends BaseActivity {

	private MyListView bank_list;
	/**
	 * This is the list bankAdapter was created with; the parsers clear and refill this same
	 * instance instead of replacing it.
	 */
	private ArrayList<Map<String, Object>> datas;
	private BankAdapter bankAdapter;

	@BindView(id = R.id.add_account, click = true)
	private TextView add_account;
	private RelativeLayout add_account_layout;

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_bank_manager);
	}

	@Override
	public void initData() {
		super.initData();
		// This is created here because initWidget hands this list to the adapter.
		datas = new ArrayList<>();
	}

	@Override
	public void initWidget() {
		super.initWidget();
		bank_list = findViewById(R.id.bank_list);
		add_account_layout = findViewById(R.id.add_account_layout);
		add_account_layout.setOnClickListener(this);
		setTitleText("我的银行卡");
		bankAdapter = new BankAdapter(bank_list, datas, R.layout.list_item_bank);
		bank_list.setAdapter(bankAdapter);
		// The first load starts only after the adapter is attached, so the reply always has an
		// adapter to refresh.
		getData();
	}

	/**
	 * These request codes are passed to httpPost and come back as code in onHttpSuccess, which
	 * tells the replies apart.
	 */
	public static final int HTTP_QUERY = 100;
	public static final int HTTP_DEFAULT = 101;
	public static final int HTTP_DELETE = 102;

	public void getData() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", readUID());
			jsonObj.put("token", readToken());
			jsonObj.put("account_type", 1);
		} catch (JSONException e) {
			KJLoger.exception(e);
		}
		httpPost(jsonObj, TMConfig.IP + "cashaccount/list", HTTP_QUERY);
	}

	@Override
	protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject response, int code) {
		super.onHttpSuccess(statusCode, headers, response, code);
		switch (code) {
		case HTTP_QUERY:
			httpQuery(response);
			break;
		case HTTP_DEFAULT:
			httpDefault(response);
			break;
		case HTTP_DELETE:
			showToast("操作成功");
			// tempItem is cleared before parsing, since the deleted row's map will not be part of
			// the rebuilt list.
			tempItem=null;
			httpdDelQuery(response);
			break;

		default:
			break;
		}

	}

	/**
	 * The delete reply is read as a plain "data" array of the remaining accounts, unlike the list
	 * reply, which nests them under data.list. Each element becomes a map with the same seven keys
	 * httpQuery uses. datas is cleared whenever status is 1, so an empty array empties the screen.
	 */
	private void httpdDelQuery(JSONObject response) {
		try {
			// Any status other than 1, including a missing one (which defaults to 0), is treated
			// as failure.
			if (response.optInt("status", 0) == 1) {
				JSONArray jsonData = response.optJSONArray("data");
				int count = jsonData.length();
				datas.clear();
				if (count > 0) {
					for (int i = 0; i < count; i++) {
						Map<String, Object> bankData = new HashMap<>();
						JSONObject data = jsonData.optJSONObject(i);
						bankData.put("is_default", data.optInt("is_default", 0));
						bankData.put("account_num", data.optString("account_num", ""));
						bankData.put("account_id", data.optInt("account_id", 0));
						bankData.put("account_name", data.optString("account_name", ""));
						bankData.put("plat_name", data.optString("plat_name", ""));
						bankData.put("bank_image", data.optString("bank_image", ""));
						bankData.put("bank_id", data.optString("bank_id", ""));
						datas.add(bankData);
					}
				}
				bankAdapter.refresh(datas);
			} else {
				showToast("请求失败");
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	/**
	 * Updates the local maps instead of reloading. The reference comparison with tempItem marks
	 * exactly that map as default and resets all the others, so three rows with the second one
	 * selected end up as 0, 1, 0.
	 */
	private void httpDefault(JSONObject response) {
		try {
			if (response.optInt("status", 0) == 1) {
				// only the account that was just selected becomes the default
				for (Map<String, Object> data : datas) {
					// == compares references, so this matches only when tempItem is the very map
					// object stored in datas, taken from the row's view tag.
					if (tempItem == data) {
						data.put("is_default", 1);
					} else {
						data.put("is_default", 0);
					}
				}
				bankAdapter.refresh(datas);
				// tempItem is cleared only on success; after a failed reply it stays set until the
				// next select.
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
			if (response.optInt("status", 0) == 1) {
				JSONObject jsonData = response.optJSONObject("data");
				// total controls both the loop bound and whether anything changes. When it is 0,
				// the old rows stay on screen and the adapter is not refreshed.
				int count = jsonData.optInt("total", 0);
				if (count > 0) {
					datas.clear();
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
						bankData.put("bank_id", data.optString("bank_id", ""));
						datas.add(bankData);
					}
					bankAdapter.refresh(datas);
				}
			} else {
				showToast("请求失败");
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		// The icon cases rely on the clicked view's tag being the row's map, which select and edit
		// cast and read.
		switch (v.getId()) {
		case R.id.add_account:
			Intent intent = new Intent(this, AddBankCradActivity.class);
			// Adding uses the same request code as editing, so both return through the
			// EDIT_SUCCESS reload in onActivityResult.
			startActivityForResult(intent, REQUEST_CODE_EDIT);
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
			Intent intent = new Intent(this, AddBankCradActivity.class);
			// The casts need account_id to be an Integer and the other four values to be Strings,
			// as the parsers store them. A wrong type or a missing account_id throws, the
			// exception is only logged, and the screen does not open.
			Map<String, Object> item = (Map<String, Object>) v.getTag();
			intent.putExtra("account_id", (int) item.get("account_id"));
			intent.putExtra("account_num", (String) item.get("account_num"));
			intent.putExtra("account_name", (String) item.get("account_name"));
			intent.putExtra("plat_name", (String) item.get("plat_name"));
			intent.putExtra("bank_id", (String) item.get("bank_id"));
			startActivityForResult(intent, REQUEST_CODE_EDIT);
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	/**
	 * Holds the account map the pending operation targets. select sets it and httpAccountOpe reads
	 * it.
	 */
	Map<String, Object> tempItem = null;

	private void select(View v, String url, int code) {
		try {
			tempItem = (Map<String, Object>) v.getTag();
			// A delete request is always sent. A default request is sent only when is_default is
			// 0, so tapping the current default does nothing.
			if ("cashaccount/del".equals(url)) {
				httpAccountOpe(url, code);
			} else {
				// setting as default is only sent for an account that isn't the default yet
				if ((int) tempItem.get("is_default") == 0) {
					httpAccountOpe(url, code);
				}
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}

	}

	private void httpAccountOpe(String url, int code) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", readUID());
			jsonObj.put("token", readToken());
			jsonObj.put("account_id", tempItem.get("account_id"));
		} catch (JSONException e) {
			KJLoger.exception(e);
		}
		// The post goes out even if building the JSON failed partway, carrying whatever fields
		// were added.
		httpPost(jsonObj, TMConfig.IP + url, code);
	}

	public static final int REQUEST_CODE_EDIT = 1000;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_EDIT: {
			switch (resultCode) {
			case AddBankCradActivity.EDIT_SUCCESS: {
				// Any other result code, such as backing out of the screen, leaves the list as it
				// is.
				getData();
				break;
			}
			}
			break;
		}
		}
	}

	protected AlertDialog hintDialog;

	/**
	 * The row view is captured as final so the confirm button can pass it to select; the delete
	 * request is sent only after confirmation.
	 */
	public void showDelteDialog(final View v) {
		hintDialog = new AlertDialog.Builder(this).create();
		hintDialog.show();
		// The content is swapped in after show(), so the lookups below find the views from
		// custom_dialog.
		hintDialog.getWindow().setContentView(R.layout.custom_dialog);
		((TextView) hintDialog.getWindow().findViewById(R.id.editext)).setText("确认删除此账户？");
		Button confrim = ((Button) hintDialog.getWindow().findViewById(R.id.confirm));
		confrim.setText("确定");
		confrim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hintDialog.dismiss();
				select(v, "cashaccount/del", HTTP_DELETE);

			}
		});
		hintDialog.getWindow().findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hintDialog.dismiss();
			}
		});
	}
}
