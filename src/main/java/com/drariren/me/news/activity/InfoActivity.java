/*
 * Loads the signed-in user's profile from the server, shows each field, and lets the user change
 * fields through dialogs or child screens. Every request goes to the same "user/userinfo" endpoint
 * with uid and token, and edits also carry edit=1. Replies come back through onHttpSuccess and are
 * routed by request code: 1118 for the load, 1114 for a single-field edit and 1112 for the area.
 * After an edit succeeds the profile is requested again, so the labels show what the server
 * stored. The load reply also carries the option lists (industry, education, interest, income)
 * that the edit dialogs read, so those lists stay empty or null until a load has succeeded.
 */
package com.drariren.me.news.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.drariren.me.news.R;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.base.MyApplication;
import com.drariren.me.news.config.TMConfig;
import com.drariren.me.news.utils.DialogUtil;
import com.drariren.me.news.utils.LocationUitls;
import com.drariren.me.news.widget.SelectPicDialog;
import com.drariren.me.news.widget.oversroll.DateDialog;
import com.drariren.me.news.widget.oversroll.MonthlyDialog;
import com.drariren.me.news.widget.oversroll.ToastView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.kymjs.kjframe.widget.RoundImageView;

public class InfoActivity extends BaseActivity {
	RoundImageView icon_person;
	TextView name_text_info;
	RelativeLayout name_info;
	TextView sex_text_redact;
	RelativeLayout city_redact;
	TextView city_text_redact;
	RelativeLayout industry_redact;
	TextView industry_text_redact;
	RelativeLayout income_redact;
	TextView income_text_redact;
	RelativeLayout education_redact;
	TextView education_text_redact;
	RelativeLayout hobby_redact;
	TextView hobby_text_redact;
	RelativeLayout birthday_redact;
	TextView birthday_text_redact;

	RelativeLayout sex_redact;

	/**
	 * Both dialogs are built on first use and then reused, so their items are fixed when they are
	 * first opened.
	 */
	SelectPicDialog showSexDialog;
	SelectPicDialog showEducationDialog;

	String name = "";
	String address = "";
	String income = "";
	String education_id = "";
	String income_id = "";
	/**
	 * Holds the loaded or last chosen birthday, and DateDialog receives it as its starting value.
	 */
	String birthday;

	/**
	 * Set to 1 by photoBtn and 2 by cameraBtn in selectSexListener, then sent as a number under
	 * "sex".
	 */
	int sex = 0;

	/**
	 * These three arrays are filled only by the load reply's "enumlist" object and are handed to
	 * dialogs or child screens.
	 */
	JSONArray industry;
	JSONArray education;
	JSONArray interest;

	Intent intent;
	Context context;
	/**
	 * Set by setArea so that the area reply can save it to preferences once the server accepts it.
	 */
	String province;
	JSONObject object;

	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;
	public static final int MODE_PRIVATE = 0x0000;

	@Override
	public void setRootView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_info);
		ShareSDK.initSDK(this);
		context = this;
	}

	@Override
	public void initWidget() {
		super.initWidget();
		setTitleText("个人资料");

		icon_person = (RoundImageView) findViewById(R.id.icon_person);
		name_text_info = (TextView) findViewById(R.id.name_text_info);
		name_info = (RelativeLayout) findViewById(R.id.name_info);
		sex_text_redact = (TextView) findViewById(R.id.sex_text_redact);
		city_text_redact = (TextView) findViewById(R.id.city_text_redact);
		industry_text_redact = (TextView) findViewById(R.id.industry_text_redact);
		income_text_redact = (TextView) findViewById(R.id.income_text_redact);
		education_text_redact = (TextView) findViewById(R.id.education_text_redact);
		hobby_text_redact = (TextView) findViewById(R.id.hobby_text_redact);
		birthday_text_redact = (TextView) findViewById(R.id.birthday_text_redact);

		sex_redact = (RelativeLayout) findViewById(R.id.sex_redact);
		birthday_redact = (RelativeLayout) findViewById(R.id.birthday_redact);
		city_redact = (RelativeLayout) findViewById(R.id.city_redact);
		industry_redact = (RelativeLayout) findViewById(R.id.industry_redact);
		income_redact = (RelativeLayout) findViewById(R.id.income_redact);
		education_redact = (RelativeLayout) findViewById(R.id.education_redact);
		hobby_redact = (RelativeLayout) findViewById(R.id.hobby_redact);
		// initView must run before userinfo, because the load reply clears and refills list, which
		// initView creates.
		initView();
		userinfo();
	}

	protected void initView() {
		industry_redact.setOnClickListener(redactListener);
		birthday_redact.setOnClickListener(redactListener);
		education_redact.setOnClickListener(redactListener);
		hobby_redact.setOnClickListener(redactListener);
		city_redact.setOnClickListener(redactListener);
		sex_redact.setOnClickListener(redactListener);
		income_redact.setOnClickListener(redactListener);
		name_info.setOnClickListener(nameListener);
		list = new ArrayList<HashMap<String, String>>();
	}

	View.OnClickListener redactListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sex_redact:
				setAlertDialog();
				break;
			case R.id.birthday_redact:
				// On confirm, the label and field change at once, before the server replies, and
				// the reload after a successful edit then overwrites them.
				final DateDialog dialog = new DateDialog(aty, true,birthday);
				dialog.show();
				dialog.confirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String time = dialog.getTime();
						dialog.dismiss();
						birthday = time;
						birthday_text_redact.setText(time);
						updateData("birthday", birthday);
					}
				});
				break;
			case R.id.city_redact:
				// The progress dialog is closed in locationHandle, which LocationUitls reports its
				// result to.
				showProgressDialog("定位中....");
				new LocationUitls().location(InfoActivity.this, locationHandle);
				break;
			case R.id.industry_redact:
				((MyApplication) getApplication()).setArray(industry);
				startActivityForResult(
						new Intent(aty, SelectIndustryActivity.class), 1112);
				break;
			case R.id.income_redact:
				// The dialog gets the id/name maps from the last load plus the current income_id,
				// and income_text_redact is left unchanged until the reload that follows a
				// successful edit.
				final MonthlyDialog income_dialog = new MonthlyDialog(aty,
						list, income_id);
				income_dialog.show();
				income_dialog.confirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						income_dialog.dismiss();
						updateData("monthlyIncome", income_dialog.getData());
					}
				});
				break;
			case R.id.education_redact:
				showdilaog();
				break;
			case R.id.hobby_redact:
				((MyApplication) getApplication()).setArray(interest);
				intent = new Intent(aty, SelectInterestActivity.class);
				// The current interest names travel as an extra, while the option array goes
				// through the application object as for industry.
				intent.putExtra("interestname",interestname);
				startActivityForResult(intent, 1112);
				break;
			default:
				break;
			}
		}
	};
	View.OnClickListener nameListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only name_info uses this listener; its case adds "is"=2 and the current name as
			// "content", and any other id would still start EditActivity without extras.
			Intent intent = new Intent(aty, EditActivity.class);
			Bundle bundle = new Bundle();
			switch (v.getId()) {
			case R.id.name_info:
				intent = new Intent(InfoActivity.this, EditActivity.class);
				bundle.putInt("is", 2);
				bundle.putString("content", name);
				intent.putExtras(bundle);
				break;
			default:
				break;
			}
			startActivityForResult(intent, 200);
		}
	};

	/**
	 * 选择性别
	 */
	View.OnClickListener selectSexListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			// Only the two choice buttons send an edit, and cancel just closes the dialog.
			case R.id.photoBtn:
				sex = 1;
				updateData("sex", sex);
				showSexDialog.dismiss();
				break;
			case R.id.cameraBtn:
				sex = 2;
				updateData("sex", sex);
				showSexDialog.dismiss();
				break;
			case R.id.cancelBtn:
				showSexDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	public void setAlertDialog() {
		if (showSexDialog == null) {
			ArrayList<String> listItem = new ArrayList<String>();
			listItem.add("男");
			listItem.add("女");
			listItem.add("取消");
			showSexDialog = new SelectPicDialog(this, selectSexListener,
					listItem);
		}
		showSexDialog.show();
	}

	private void showdilaog() {
		try {
			if (showEducationDialog == null) {
				final ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
				// Each entry becomes a name/id map that defaults to "" and "0"; an entry that
				// fails to parse is skipped, so positions follow listItem rather than the JSON
				// array.
				int length = education.length();
				for (int i = 0; i < length; i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					try {
						String name = education.getJSONObject(i).optString(
								"name", "");
						String id = education.getJSONObject(i).optString("id",
								"0");
						map.put("name", name);
						map.put("id", id);
						listItem.add(map);
					} catch (JSONException e) {
						KJLoger.exception(e);
					}
				}
				AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						showEducationDialog.dismiss();
						// An item named "取消" only closes the dialog; any other item sends its id
						// under "education".
						if (!"取消".equals(listItem.get(position).get("name"))) {
							HashMap<String, Object> cmap = listItem
									.get(position);
							education_id = (String) cmap.get("id");
							updateData("education", education_id);
						}
					}
				};
				showEducationDialog = new SelectPicDialog(this,
						itemClickListener, listItem);

			}
			showEducationDialog.show();
		} catch (Exception e) {
			// Any exception while building or showing the dialog, including from education not yet
			// loaded, is logged and no dialog appears.
			KJLoger.exception(e);
		}
	}
	
	/**
	 * 定位方法的回调Handler
	 */
	public Handler locationHandle = new Handler() {
		// msg.obj is either the string "定位失败" or an address of the form province-city.
		public void handleMessage(Message msg) {
			closeProgressDialog();
			String address = (String) msg.obj;
			if ("定位失败".equals(address)) {
				showToast("定位失败");
			} else {
				KJLoger.debug("定位结果:" + address);
				// An address with no "-" is logged but changes neither the label nor the server.
				if (address.contains("-")) {
					// For example "广东-" gives ["广东", ""], so split[1] exists and the city is sent
					// as an empty string.
					String[] split = address.split("-", -1); // keeps an empty city part
					String provinical = null;
					if (split[0] == null) {
						provinical = "-";
					} else {
						provinical = split[0];
					}
					String city = null;
					if (split[1] == null) {
						city = "-";
					} else {
						city = split[1];
					}
					// When province and city match, as in "北京-北京", only "北京" is shown, though both
					// names are still sent.
					if (provinical.equals(city)) {
						city_text_redact.setText(provinical);
					} else {
						city_text_redact.setText(provinical + "-" + city);
					}
					setArea(provinical, city);
				}
			}
		}
	};
	String interestname;
	public void userinfo() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", readUID());
			jsonObj.put("token", readToken());
		} catch (JSONException e1) {
			KJLoger.exception(e1);
		}
		// The reply arrives in doHttpUserInfoCallBack by way of request code 1118.
		httpPost(jsonObj, TMConfig.IP + "user/userinfo", 1118);
	}

	/**
	 * 修改资料
	 */
	public void updateData(String key, Object value) {
		// Each call sends one field; value is put as given, so sex goes as a number and the other
		// fields as strings.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", readUID());
			jsonObj.put("token", readToken());
			jsonObj.put("edit", 1);
			jsonObj.put(key, value);
		} catch (JSONException e1) {
			KJLoger.exception(e1);
		}
		httpPost(jsonObj, TMConfig.IP + "user/userinfo", 1114);
	}

	/**
	 * Sends province and city under request code 1112; unlike updateData, it does not reload the
	 * profile on success.
	 */
	public void setArea(String provincename, String cityname) {
		province = provincename;
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", readUID());
			jsonObj.put("token", readToken());
			jsonObj.put("edit", 1);
			jsonObj.put("province_name", provincename);
			jsonObj.put("city_name", cityname);
		} catch (JSONException e1) {
			KJLoger.exception(e1);
		}
		httpPost(jsonObj, TMConfig.IP + "user/userinfo", 1112);
	}

	@Override
	protected void onHttpSuccess(int statusCode, Header[] headers,
			JSONObject response, int httpCode) {
		// The request code passed to httpPost decides which callback parses the reply.
		super.onHttpSuccess(statusCode, headers, response, httpCode);
		switch (httpCode) {
		case 1112:
			doHttpSetAreaCallBack(response);
			break;
		case 1114:
			doHttpUpdateDataCallBack(response);
			break;
		case 1118:
			doHttpUserInfoCallBack(response);
			break;
		default:
			break;
		}

	}

	String authMsg;
	private void doHttpUserInfoCallBack(JSONObject object) {
		try {
			// Only status 1 fills the screen; any other status shows the server's "msg".
			if (object.getInt("status") == 1) {
				JSONObject data = object.optJSONObject("data");
				name = data.optString("userName", "");
				name_text_info.setText(name);

				JSONObject userinfo = data.optJSONObject("userinfo");
				String provincename = userinfo
						.optString("provincename", "-");
				String cityname = userinfo.optString("cityname", "-");
				// Uses the same rule as the location result, so a matching province and city show
				// as one name, and a missing value shows "-".
				if (provincename.equals(cityname)) {
					city_text_redact.setText(cityname);
				} else {
					city_text_redact.setText(provincename + "-" + cityname);
				}
				sex_text_redact
						.setText(userinfo.optString("sexname", "-"));
				address = userinfo.optString("address", "-");
				industry_text_redact.setText(userinfo.optString("industryname", "-"));
				birthday = userinfo.optString("birthday", "-");
				birthday_text_redact.setText(birthday);
				// income_id becomes the preselected choice in MonthlyDialog, while the label shows
				// the "monthlyIncome" text.
				income_id = userinfo.optString("incomeid");
				income = userinfo.optString("monthlyIncome");
				income_text_redact.setText(income);
				userinfo.optString("incomeid");
				education_text_redact.setText(userinfo.optString("educationname", ""));
				interestname = userinfo.optString("interestname", "");
				hobby_text_redact.setText(interestname);
				// getJSONObject and getJSONArray throw when a key is missing, and the outer catch
				// then skips every step after that point, including the income list.
				industry = object.getJSONObject("data").getJSONObject(
						"enumlist").getJSONArray("industry");
				education = object.getJSONObject("data").getJSONObject(
						"enumlist").getJSONArray("education");
				interest = object.getJSONObject("data").getJSONObject("enumlist").getJSONArray("interest");
				
				JSONArray income_array = object.optJSONObject("data").optJSONObject("enumlist").optJSONArray("income");
				// An absent "income" array makes length() throw, so the list keeps its earlier
				// contents.
				int length = income_array.length();
				// list (created by initView) is refilled on each load. The income dialog reads
				// them as id/name pairs.
				list.clear();
				for (int i = 0; i < length; i++) {
					JSONObject jsonObject = income_array.optJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("id", jsonObject.optString("id"));
					map.put("name", jsonObject.optString("name"));
					list.add(map);
				}
			} else {
				String msg = object.optString("msg", "");
				showToast(ctx, msg,1);
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}
	List<HashMap<String, String>> list;
	private void doHttpUpdateDataCallBack(JSONObject object) {
		try {
			// getString below throws if "msg" is absent, and that exception is logged with no
			// toast shown.
			int status = object.getInt("status");
			if (status == 1) {
				JSONObject data = object.optJSONObject("data");
				showMessageDialog(data,"修改成功!");
				// Reloading here replaces optimistic values such as birthday with what the server
				// stored.
				userinfo();
			} else {
				String msg = object.getString("msg");
				showToast(ctx, msg, 1);
			}

		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	/**
	 * 设置地址回调
	 */
	private void doHttpSetAreaCallBack(JSONObject object) {
		KJLoger.debug(object.toString());
		try {
			if (object.getInt("status") == 1) {
				JSONObject data = object.optJSONObject("data");
				showMessageDialog(data,"修改成功!");
				// Saves the province under key "is_location" in the "drariren" preference file,
				// and only after success.
				PreferenceHelper.write(this, "drariren", "is_location",
						province);
			} else {
				String msg = object.optString("msg", "");
				showToast(msg);
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		KJLoger.debug("requestCode=" + requestCode + "resultCode="
				+ resultCode + "data=" + data);
		// Both child screens started here are handled the same way, because only result code 200
		// is checked and the request code is ignored.
		if (resultCode == 200) {
			if (data != null) {
				String jdata = data.getStringExtra("data");
				String msg = data.getStringExtra("msg");
				// An empty or missing "data" extra only shows "msg"; otherwise the JSON is parsed
				// and shown, and in both cases the profile is reloaded.
				if (jdata == null || "".equals(jdata)) {
					showToast(msg);
				} else {
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(jdata);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					showMessageDialog(jsonObject, msg);
				}
				userinfo();
			}
		}
	}
	
	DialogUtil dialogUtil;
	private void showMessageDialog(JSONObject data,final String msg) {
		// The extra dialog appears only when "cominfo_status" is "1"; it shows "cominfo_msg" and
		// is closed from a timer thread after 2000 ms.
		String cominfo_status = data.optString("cominfo_status");
		if (cominfo_status != null && "1".equals(cominfo_status)) {
			String cominfo_msg = data.optString("cominfo_msg");
			
			dialogUtil = new DialogUtil(this);
			dialogUtil.setContentView(R.layout.first_mission_dialog)
					.setText(R.id.text, cominfo_msg)
					.setImageResource(R.id.img,R.drawable.first_mission_dialog_icon2)
					.setAnimStyle(R.style.dialogWindowAnim01)
					.setOnShowListener(new DialogInterface.OnShowListener() {

						@Override
						public void onShow(DialogInterface dialogInterface) {
							// close the dialog automatically after two seconds
							new Timer().schedule(new TimerTask() {

								@Override
								public void run() {
									dialogUtil.close();
								}
							}, 2000L);

						}
					}).show();
			// A nonzero "add_point" is shown as its plain number, for example 5 shows "5".
			int add_point = data.optInt("add_point");
			if(add_point != 0){
				ToastView.makeText(context, "" + add_point, 1.0).show();
			}
		}
		// The toast with msg is shown whether or not the extra dialog appeared.
		showToast(msg, 0);
		
	}
}
