/*
 * Runs the withdrawal screen. It loads the balance, the saved payout accounts, the amount choices
 * and a paged history of past withdrawals from one endpoint, and shows them in a list whose header
 * holds the request form. After the user confirms a dialog, it posts a withdrawal request. Every
 * request goes through the inherited httpPost with a numeric code (1113 page load, 1114
 * submission, 1115 share report), and the onHttp callbacks route each JSON reply by that code. The
 * page load fills the shared account fields, the radio group switches payType, and both the header
 * display and the submitted body read them; each start with a stored token reloads page one.
 */
package com.drariren.me.news.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.drariren.me.news.R;
import com.drariren.me.news.adapter.WithdrwAdapter;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.config.TMConfig;
import com.drariren.me.news.entity.ShareEntity;
import com.drariren.me.news.entity.WithRecord;
import com.drariren.me.news.utils.ShareUtiles;
import com.drariren.me.news.utils.TMUtile;
import com.drariren.me.news.widget.SelectPopuWindow;
import com.drariren.me.news.widget.oversroll.ProgressDialog;
import com.drariren.me.news.widget.tmpull.PullToRefreshBase;
import com.drariren.me.news.widget.tmpull.PullToRefreshListView;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.SystemTool;

@SuppressLint("HandlerLeak")
@SuppressWarnings("deprecation")
public class ApplyActivity extends BaseActivity implements OnClickListener {

	/**
	 * Shows the withdrawable balance from the page load, with "元" appended.
	 */
	private TextView kemoneyApply;
	private RelativeLayout selectMoney;
	private TextView moneyText;
	private ImageView rightIcon;
	private RelativeLayout feeTipTvContainer;
	private TextView feeTipTv;
	private RadioGroup payTypeRadiogroup;
	private RadioButton bankCardRadiobutton;
	private RadioButton alipayRadiobutton;

	private RelativeLayout addAccountLayout;
	private TextView addName;

	private RelativeLayout selectAccountLayout;
	private TextView name;
	private TextView bank;
	private TextView cardNumber;

	/**
	 * authMsg is not read in the code shown; idNum is filled from identity_num on each page load
	 * and sent back with every submission.
	 */
	private String authMsg = "";
	private String idNum = "";
	private String fee = "";

	private Button applyBtn;
	private WithdrwAdapter adapter;
	private ArrayList<WithRecord> records;
	private LinearLayout header;
	private RelativeLayout contentLayout;
	/**
	 * Amount labels for the drop-down: each server value from apply_money_type with "元" appended,
	 * rebuilt on every page load.
	 */
	private ArrayList<String> moneyOptions;
	SelectPopuWindow selectPopuWindow;

	private AlertDialog applyDialog;
	ProgressDialog progressDialog;
	private TextView shuoming;
	private RelativeLayout mask_layer_layout;

	private PullToRefreshListView refreshListView;
	String phone = "";
	/**
	 * 1 selects bank card, 2 selects Alipay. It decides which account is shown, which add or list
	 * screen opens and which fields the submission carries.
	 */
	int payType = 1;
	/**
	 * Fee notice shown under the form; start is the offset passed with it to TMUtile.setText in
	 * initWidget.
	 */
	String strs = "2.汇款时间：周一至周日的提现申请，经审批通过后，将于下周二和周三逐笔汇出。";
	int start = 28;
	int end = 33;

	String money;
	/**
	 * One-based history page to request next: reset to 1 on start and on pull-down, and
	 * incremented on pull-up.
	 */
	int current_page = 1;
	/**
	 * Smallest balance that enables the apply button; the page load defaults it to 49 when the
	 * server omits withdrawal.
	 */
	int minmoney;

	/**
	 * Bank account fields from the page load; an empty string means no card is saved, which shows
	 * the add-account row instead.
	 */
	private String bank_name;
	private String bank_account;
	private String bank_num;

	/**
	 * Alipay account fields, with the same empty-string rule as the bank fields.
	 */
	private String alipay_name;
	private String alipay_num;

	private ShareUtiles shareUtiles;
	private TextView showOffView;
	private String wxID;

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_apply);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A token longer than five characters counts as logged in. Only then is the history
		// cleared and page one requested, so accounts added in other screens appear on return.
		if (readToken().length() > 5) {
			records.clear();
			current_page = 1;
			applydata();
		}
	}

	@Override
	public void initWidget() {
		super.initWidget();
		setTitleText("申请提现");
		findView();

		// The form header is added to the inner ListView before the adapter is set, so the form
		// scrolls together with the history rows.
		ListView listView = refreshListView.getRefreshableView();
		listView.setDivider(new ColorDrawable(0x7fCCCCCC));
		listView.setDividerHeight(1);
		listView.addHeaderView(header);
		// BOTH enables pull-down to reload page one and pull-up to fetch the next page.
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						try {
							// Pull-down sets isShowProgress so onHttpStart shows the loading
							// dialog for code 1113.
							isShowProgress = true;
							current_page = 1;
							applydata();
						} catch (Exception e) {
							KJLoger.exception(e);
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						try {
							// Pull-up loads quietly. If the last page came back empty, isLoadMore
							// is false and the refresh indicator is just closed.
							isShowProgress = false;
							if (isLoadMore) {
								current_page++;
								applydata();
							} else {
								refreshListView.onRefreshComplete();
							}
						} catch (Exception e) {
							KJLoger.exception(e);
						}
					}
				});
		records = new ArrayList<WithRecord>();
		adapter = new WithdrwAdapter(listView, records,
				R.layout.apply_item, this);
		refreshListView.setAdapter(adapter);

		selecApplyType();
		// Applies the theme color to part of strs, starting at offset start (28), with 5 passed as
		// the other bound.
		TMUtile.setText(shuoming, strs, start, 5,
				getResources().getColor(R.color.theme_color));

	}

	private void findView() {
		header = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.activity_apply_head, null);
		contentLayout = (RelativeLayout) findViewById(R.id.content_layout);

		refreshListView = (PullToRefreshListView) findViewById(R.id.refreshListView);
		kemoneyApply = (TextView) header.findViewById(R.id.kemoney_apply);
		selectMoney = (RelativeLayout) header.findViewById(R.id.select_money);
		moneyText = (TextView) header.findViewById(R.id.money_text);
		rightIcon = (ImageView) header.findViewById(R.id.right_icon);
		feeTipTvContainer = (RelativeLayout) header
				.findViewById(R.id.fee_tip_tv_container);
		feeTipTv = (TextView) header.findViewById(R.id.fee_tip_tv);

		payTypeRadiogroup = (RadioGroup) header
				.findViewById(R.id.pay_type_radiogroup);
		bankCardRadiobutton = (RadioButton) header
				.findViewById(R.id.bank_card_radiobutton);
		alipayRadiobutton = (RadioButton) header
				.findViewById(R.id.alipay_radiobutton);

		addAccountLayout = (RelativeLayout) header
				.findViewById(R.id.add_account_layout);
		addName = (TextView) header.findViewById(R.id.add_name);

		selectAccountLayout = (RelativeLayout) header
				.findViewById(R.id.select_account_layout);
		name = (TextView) header.findViewById(R.id.name);
		bank = (TextView) header.findViewById(R.id.bank);
		cardNumber = (TextView) header.findViewById(R.id.card_number);

		applyBtn = (Button) header.findViewById(R.id.apply_btn);
		shuoming = (TextView) header.findViewById(R.id.shuoming);

		selectMoney.setOnClickListener(this);
		applyBtn.setOnClickListener(this);
		selectAccountLayout.setOnClickListener(this);
		addAccountLayout.setOnClickListener(this);
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.select_money:
			// The popup is built on first click and then reused; its dismiss listener restores the
			// right-pointing icon.
			if (selectPopuWindow == null) {

				selectPopuWindow = new SelectPopuWindow(ApplyActivity.this,
						itemClickListener, moneyOptions, 0);
				selectPopuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						rightIcon.setBackgroundResource(R.drawable.right_icon);
					}
				});
			}
			if (selectPopuWindow.isShowing()) {
				selectPopuWindow.dismiss();
			} else {
				// The icon points down while the list is open; a second tap dismisses it.
				rightIcon.setBackgroundResource(R.drawable.bottom_icon);
				selectPopuWindow.showAsDropDown(selectMoney, 0, 6);
			}

			break;
		case R.id.add_account_layout:
			// Opens the add-account screen that matches the selected pay type.
			if (payType == 1) {
				startActivity(new Intent(ctx, AddBankCradActivity.class));
			} else {
				startActivity(new Intent(ctx, AddZFBCradActivity.class));
			}
			break;

		case R.id.select_account_layout:
			// Opens the saved-accounts list for the selected pay type.
			if (payType == 1) {
				startActivity(new Intent(ctx, BankListActivity.class));
			} else {
				startActivity(new Intent(ctx, ZFBListActivity.class));
			}
			break;
		case R.id.apply_btn:

			// A label counts as chosen only when it is at most four characters, such as "100元";
			// longer text is treated as no amount selected. This local shadows the field money.
			String money = moneyText.getText().toString();
			if (money == null || money.length() > 4) {
				showToast("请选择提现金额！");
			} else {
				// Both pay types open the same confirm dialog, which fills itself according to
				// payType.
				if (payType == 1) {
					setAlertDialog();
				} else if (payType == 2) {
					setAlertDialog();
				}
			}
			break;

		case R.id.show_off:
			// The tapped view is kept because its tag holds the ShareEntity that showOff and the
			// share callback both read.
			showOffView = (TextView) v;
			setdialog();
			break;
		}
	}

	public void setdialog() {
		// The dialog is shown before the window content is replaced, since the custom layout is
		// set on the live window.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show(); // 显示dialog
		dialog.getWindow().setContentView(R.layout.custom_dialog); // 设置窗口内容

		TextView title = (TextView) dialog.getWindow().findViewById(
				R.id.title); // 标题
		title.setVisibility(View.GONE);

		TextView editext = (TextView) dialog.getWindow().findViewById(
				R.id.editext); // 编辑框
		editext.setText("炫一下，还可以邀请好友加入，好友通过炫一下链接注册，将变为你的粉丝，为你带来收益！嘘~~一般人我不告诉他！");

		Button confrim = (Button) dialog.getWindow().findViewById(
				R.id.confirm); // 确认按钮
		confrim.setText("马上去炫");
		confrim.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss(); // 关闭dialog
				showOff();
			}
		});

		// 取消按钮
		dialog.getWindow().findViewById(R.id.cancel)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss(); // 关闭dialog
					}
				});

	}

	/**
	 * Copies the chosen label into moneyText, which the apply check and applyupdata later parse.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long l) {
			moneyText.setText(moneyOptions.get(position));
			selectPopuWindow.dismiss();
		}
	};

	// 申请类型的选择
	private void selecApplyType() {

		// Switching the radio updates payType and redraws the account area for the new type.
		payTypeRadiogroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == bankCardRadiobutton.getId()) {
							payType = 1;
							setBankeData();
						} else if (checkedId == alipayRadiobutton.getId()) {
							payType = 2;
							setAlipayData();

						}
					}
				});
	}

	private void setAlipayData() {

		// An empty Alipay number shows the add row. Otherwise the saved account is masked into the
		// select row and the bank line is hidden.
		if (("").equals(alipay_num)) {
			addAccountLayout.setVisibility(View.VISIBLE);
			selectAccountLayout.setVisibility(View.GONE);
			addName.setText("添加支付宝账户");
		} else {
			addAccountLayout.setVisibility(View.GONE);
			selectAccountLayout.setVisibility(View.VISIBLE);
			String newNum = null;
			try {
				if (alipay_num != null || ("").equals(alipay_num)) {
					// Keeps the first three and last four characters, e.g. "13812345678" becomes
					// "138 **** 5678". Strings too short for that throw, and the catch below logs
					// it.
					String numPrefix = alipay_num.substring(0, 3);
					String numSuffix = alipay_num.substring(
							alipay_num.length() - 4, alipay_num.length());
					newNum = numPrefix + " **** " + numSuffix;
				}
				String newName = null;
				if (alipay_name != null || ("").equals(alipay_name)) {
					// Replaces the first character of the name, e.g. "张三" becomes "*三".
					String nameSuffix = alipay_name.substring(1,
							alipay_name.length());
					newName = "*" + nameSuffix;
				}
				name.setText(newName);
				cardNumber.setText(newNum);
				bank.setVisibility(View.GONE);
			} catch (Exception e) {
				KJLoger.exception(e);
			}
		}

	}

	private void setBankeData() {
		// Same add-or-select switch for bank cards. The holder name loses its first character and
		// the card shows only its last four digits, e.g. "6222000012345678" becomes "**** ****
		// **** 5678".
		if (("").equals(bank_account)) {
			addAccountLayout.setVisibility(View.VISIBLE);
			selectAccountLayout.setVisibility(View.GONE);
			addName.setText("添加银行卡账户");
		} else {
			addAccountLayout.setVisibility(View.GONE);
			selectAccountLayout.setVisibility(View.VISIBLE);
			try {
				String nameSuffix = bank_account.substring(1,
						bank_account.length());
				String newName = "*" + nameSuffix;

				String numSuffix = bank_num.substring(bank_num.length() - 4,
						bank_num.length());
				String newNum = "**** **** **** " + numSuffix;

				name.setText(newName);
				cardNumber.setText(newNum);
				bank.setText(bank_name);
				bank.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				KJLoger.exception(e);
			}
		}
	}

	// 用户分享
	private void showOff() {
		try {
			// A new ShareUtiles is made per tap. Its success callback reports the share to
			// ads/sharesuccess under code 1115, which doHttpShareSuccessCallback handles.
			shareUtiles = new ShareUtiles(this,
					new ShareUtiles.ShareListenerCallback() {

						@Override
						public void shareSuccess(ShareEntity shareEntity,
								int channel) {
							JSONObject jsonObj = new JSONObject();
							try {
								jsonObj.put("ads_id", shareEntity.adsId);
								jsonObj.put("uid", readUID());
								jsonObj.put("token", readToken());
								jsonObj.put("channel", channel);
								jsonObj.put("type", shareEntity.type);
								jsonObj.put("phone_type", "android");
								jsonObj.put("version", SystemTool.getAppVersionName(ctx));
							} catch (JSONException e1) {
								KJLoger.exception(e1);
							}
							httpPost(jsonObj, TMConfig.IP + "ads/sharesuccess", 1115);
						}
					});
			// The share content comes from the tag of the view tapped in widgetClick.
			shareUtiles.setShareEntity((ShareEntity) showOffView.getTag());
			shareUtiles.showShareDialog();
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	private void applydata() {
		// Requests the balance, accounts, options and one history page; the reply goes to
		// doHttpGetApplyDataCallback through code 1113.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", readUID());
			jsonObj.put("token", readToken());
			jsonObj.put("page", current_page);
		} catch (JSONException e1) {
			KJLoger.exception(e1);
		}
		httpPost(jsonObj, TMConfig.IP + "funds/apply", 1113);
	}

	public void applyupdata() {
		// The body carries either the bank fields or the Alipay fields according to payType, plus
		// the amount and identity number.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", readUID());
			jsonObj.put("token", readToken());
			if (payType == 1) {
				jsonObj.put("payType", 1);
				jsonObj.put("bank_account", bank_account);
				jsonObj.put("bank_name", bank_name);
				jsonObj.put("bank_num", bank_num);
			} else {
				jsonObj.put("payType", 2);
				jsonObj.put("alipay_name", alipay_name);
				jsonObj.put("alipay_num", alipay_num);
			}
			String money = moneyText.getText().toString();
			// Drops the trailing unit character, so "100元" is sent as "100".
			jsonObj.put("money", money.substring(0, money.length() - 1));

			jsonObj.put("identity_num", idNum);
		} catch (JSONException e1) {
			KJLoger.exception(e1);
		}
		httpPost(jsonObj, TMConfig.IP + "funds/post", 1114);
	}

	@Override
	protected void onHttpStart(int httpCode) {
		switch (httpCode) {
		case 1113:
			if (isShowProgress) {
				showProgressDialog("加载中...");
			}
			break;
		case 1114:
			showProgressDialog("数据提交中...");
			break;
		default:
			showProgressDialog("加载中...");
			break;
		}
	}

	@Override
	protected void onHttpSuccess(int statusCode, Header[] headers,
			JSONObject response, int httpCode) {
		super.onHttpSuccess(statusCode, headers, response, httpCode);
		switch (httpCode) {
		case 1113:
			doHttpGetApplyDataCallback(response);
			break;
		case 1114:
			doHttpUpadateApplyDataCallback(response);
			break;
		case 1115:
			doHttpShareSuccessCallback(response);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onHttpFinish(int httpCode) {
		super.onHttpFinish(httpCode);
		// Ends the pull-to-refresh indicator after every request, whatever its code.
		refreshListView.onRefreshComplete();
	}

	private void doHttpGetApplyDataCallback(JSONObject object) {
		try {
			// A non-1 status shows the server's msg and skips all parsing.
			int status = object.getInt("status");
			if (status == 1) {
				JSONObject ject = object.optJSONObject("data");
				if (ject != null) {
					// Balance is read twice: as text for display and as an int for the threshold.
					// For example, money 60 with withdrawal 50 enables the button, and a missing
					// withdrawal falls back to 49.
					money = ject.optString("money", "0");
					kemoneyApply.setText(money + "元");
					minmoney = ject.optInt("withdrawal", 49);
					int nowMoney = ject.optInt("money", 0);
					if (nowMoney >= minmoney) {
						applyBtn.setEnabled(true);
					}

					wxID = ject.optJSONObject("interface").optString("app_id",
							"");
					bank_account = ject.optString("bank_account", "");
					bank_name = ject.optString("bank_name", "");
					bank_num = ject.optString("bank_num", "");

					alipay_name = ject.optString("alipay_name", "");
					alipay_num = ject.optString("alipay_num", "");

					// Redraws the account area for the current pay type, because the account
					// fields were just replaced.
					if (payType == 1) {
						setBankeData();
					} else {
						setAlipayData();
					}

					// Page one replaces the list, and later pages append to it.
					if (current_page <= 1) {
						records.clear();
					}
					// getJSONArray throws when funds_list is absent. The catch at the end then
					// skips the amount options, fee and guide below.
					JSONArray fundsList = ject.getJSONArray("funds_list");
					if (fundsList != null && fundsList.length() != 0) {
						// A non-empty page keeps pull-up loading enabled; each row also gets the
						// wxID read from the interface object above.
						isLoadMore = true;
						int count = fundsList.length();
						for (int i = 0; i < count; i++) {
							WithRecord record = new WithRecord();
							JSONObject oject = (JSONObject) fundsList.get(i);
							record.recordId = oject.optString("id", "0");
							record.money = oject.optString("money", "0");
							record.status = oject.optString("status", "未通过");
							record.applyDate = oject.optString("apply_date",
									"1900-01-01");
							record.isShare = oject.optString("is_share", "0");
							record.sharetitle = oject.optString("sharetitle",
									"提现分享");
							record.shareurl = oject.optString("shareurl",
									TMConfig.IP);
							record.shareimg = oject.optString("shareimg",
									TMConfig.IP + "assets/images/logoss.png");
							record.sharemsg = oject.optString("sharemsg",
									"提现记录...");
							record.wxID = wxID;
							records.add(record);
						}
						adapter.refresh(records);
					} else {
						// An empty page stops further pull-up loads; the no-more toast appears
						// only past page one.
						isLoadMore = false;
						setFooterTips(refreshListView);
						if (current_page != 1) {
							showToast("没有更多数据...");
						}
					}

					JSONArray apply_money_type = ject
							.optJSONArray("apply_money_type");
					int length = apply_money_type.length();
					moneyOptions = new ArrayList<String>();
					for (int i = 0; i < length; i++) {
						String money = apply_money_type.optString(i);
						moneyOptions.add(money + "元");
					}

					idNum = ject.optString("identity_num", "");
					fee = ject.optString("fee", "--");
					// Shows the fee from the reply, or "--" when it is missing, in the net-amount
					// notice.
					feeTipTv.setText("注意：实际到账金额 = 提现金额 - 手续费" + fee
							+ "元");

					// Runs once per install: the flag is written false first, then message 1 asks
					// the handler to draw the guide overlay.
					if (readShareBoolean("is_first_apply", true)) {
						writeShare("is_first_apply", false);
						handler.sendEmptyMessage(1);
					}
				}
			} else {
				String msg = object.getString("msg");
				showToast(ctx, msg, 1);
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	@SuppressWarnings("deprecation")
	private void doHttpUpadateApplyDataCallback(JSONObject object) {
		try {
			int status = object.optInt("status");
			if (status == 1) {
				String data = object.getJSONObject("data").optString("note");
				showToast(ctx, data, 1);
				finish();
			} else {
				String msg = object.optString("msg");
				showToast(ctx, msg, 1);
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	private void doHttpShareSuccessCallback(JSONObject response) {
		try {
			// On success, the adapter is told which record was shared, using the adsId from the
			// tapped view's tag.
			if (response.optInt("status", 0) == 1) {
				showToast("分享成功！");
				ShareEntity record = (ShareEntity) showOffView.getTag();
				adapter.updateRecord(record.adsId);
			} else {
				String msg = response.optString("msg", "");
				showToast(msg);
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	/**
	 * Shows a confirm dialog listing the payout account. Confirm submits through applyupdata, then
	 * dismisses.
	 */
	public void setAlertDialog() {
		applyDialog = new AlertDialog.Builder(this).create();
		applyDialog.show();
		applyDialog.getWindow().setContentView(R.layout.tixian_dialog);

		TextView exit_text1 = (TextView) applyDialog.getWindow().findViewById(
				R.id.exit_text1);
		TextView exit_text2 = (TextView) applyDialog.getWindow().findViewById(
				R.id.exit_text2);
		TextView exit_text3 = (TextView) applyDialog.getWindow().findViewById(
				R.id.exit_text3);

		if (payType == 1) {
			String name_applyString = "开户人：" + bank_account;
			String bankname_appString = "开户行：" + bank_name;
			String banknumber_applyString = "银行卡号：" + bank_num;
			// Each offset equals the label's character count ("开户人：" is 4, "银行卡号：" is 5), so the
			// styled span begins where the value starts and runs for the value's length.
			TMUtile.setText(exit_text1, name_applyString, 4,
					bank_account.length(), Color.BLACK);
			TMUtile.setText(exit_text2, bankname_appString, 4,
					bank_name.length(), Color.BLACK);
			TMUtile.setText(exit_text3, banknumber_applyString, 5,
					bank_num.length(), Color.BLACK);
		} else if (payType == 2) {
			String alipay_nameString = "账户姓名：" + alipay_name;
			String alipay_numberString = "支付宝帐号：" + alipay_num;
			// Alipay has no bank-name line, so the middle text is hidden; the offsets 5 and 6
			// match "账户姓名：" and "支付宝帐号：".
			exit_text2.setVisibility(View.GONE);
			TMUtile.setText(exit_text1, alipay_nameString, 5,
					alipay_name.length(), getResources().getColor(
							R.color.theme_color));
			TMUtile.setText(exit_text3, alipay_numberString, 6,
					alipay_num.length(), getResources().getColor(
							R.color.theme_color));
		}

		applyDialog.getWindow().findViewById(R.id.queding)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						applyupdata();
						applyDialog.dismiss();
					}
				});

		applyDialog.getWindow().findViewById(R.id.quxiao)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						applyDialog.dismiss();
					}
				});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any share dialog still held so it does not outlive the activity.
		if (shareUtiles != null) {
			shareUtiles.closeDialog();
		}
	}

	// 提示信息气泡
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Full-screen layer in translucent black that covers the content and holds the
				// arrow, the tip and the OK button.
				mask_layer_layout = new RelativeLayout(aty);
				LayoutParams mask_layer_layout_Params = new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				mask_layer_layout.setLayoutParams(mask_layer_layout_Params);
				mask_layer_layout.setOnClickListener(ApplyActivity.this);
				mask_layer_layout.setBackgroundColor(0x99000000);

				// 三角
				ImageView mask_layer_arrow = new ImageView(aty);
				LayoutParams mask_layer_arrow_Params = new LayoutParams(
						DensityUtils.dip2px(aty, 61),
						DensityUtils.dip2px(aty, 58));
				// Puts the arrow's bottom at the container's vertical middle and leaves 20 px
				// before the fee text. For example, top 400, arrow height 116, container height 40
				// gives 400 - 116 + 20 = 304.
				mask_layer_arrow_Params.topMargin = (feeTipTvContainer.getTop()
						- mask_layer_arrow_Params.height + feeTipTvContainer
						.getHeight() / 2);
				mask_layer_arrow_Params.leftMargin = (feeTipTv.getLeft()
						- mask_layer_arrow_Params.width - 20);
				mask_layer_arrow.setLayoutParams(mask_layer_arrow_Params);
				mask_layer_arrow
						.setBackgroundResource(R.drawable.mask_layer_arrow);
				mask_layer_layout.addView(mask_layer_arrow);

				// 提示文字
				ImageView mask_layer_tip = new ImageView(aty);
				LayoutParams mask_layer_tip_Params = new LayoutParams(
						DensityUtils.dip2px(aty, 233),
						DensityUtils.dip2px(aty, 65.5F));
				// Puts the tip image above the container, lifted by its own height plus a quarter
				// of the arrow height.
				mask_layer_tip_Params.topMargin = (int) (feeTipTvContainer.getTop()
						- mask_layer_tip_Params.height - mask_layer_arrow_Params.height / 4F);
				mask_layer_tip_Params.leftMargin = (int) (feeTipTv.getLeft()
						- mask_layer_arrow_Params.width / 2F);
				mask_layer_tip.setLayoutParams(mask_layer_tip_Params);
				mask_layer_tip
						.setBackgroundResource(R.drawable.mask_layer_tip);
				mask_layer_layout.addView(mask_layer_tip);

				// 我知道了按钮
				ImageView mask_layer_ok = new ImageView(aty);
				LayoutParams mask_layer_ok_Params = new LayoutParams(
						DensityUtils.dip2px(aty, 70),
						DensityUtils.dip2px(aty, 32));
				// Puts the OK button below the container, half an arrow height lower.
				mask_layer_ok_Params.topMargin = (int) (feeTipTvContainer.getBottom() + mask_layer_arrow_Params.height / 2f);
				mask_layer_ok_Params.leftMargin = (int) (feeTipTv.getLeft()
						- mask_layer_arrow_Params.width / 2f);
				mask_layer_ok.setLayoutParams(mask_layer_ok_Params);
				mask_layer_ok
						.setBackgroundResource(R.drawable.mask_layer_ok);
				mask_layer_ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Removes the whole overlay from contentLayout; any exception from the
							// removal is ignored.
							contentLayout.removeView(mask_layer_layout);
						} catch (Exception e) {
						}
					}
				});
				mask_layer_layout.addView(mask_layer_ok);
				
				// The overlay is added last, so it is drawn above the list inside contentLayout.
				contentLayout.addView(mask_layer_layout);

				break;

			default:
				break;
			}
		}
	};
}
