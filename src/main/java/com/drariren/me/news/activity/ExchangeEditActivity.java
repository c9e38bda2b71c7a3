/*
 * Lets the user choose how much money to take for points. The home screen passes exchangeMoney
 * (the ceiling, as text) and pointTotal, and initWidget shows both. A text watcher swaps the hint
 * row for a warning while the typed amount exceeds the ceiling. The exchange-all button copies the
 * ceiling into the box. The exchange button posts the amount under request code 1113. On status 1
 * the server's money and point are handed to ExchangeSuccessActivity and this screen closes.
 */
package com.drariren.me.news.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drariren.me.news.R;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.config.TMConfig;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 积分兑换页面
 */
public class ExchangeEditActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout exchangeTextLayout; // 小字
	private TextView exchangeTextWarning; // 小字
	private EditText inputMoney;
	private Button exchangeAll; // 全部兑换
	private TextView currentIntegral; // 当前积分
	private TextView maxMoney; // 提成
	private Button exchange; // 积分兑换
	/**
	 * This is kept as the raw string rather than the parsed number, so exchange-all can put
	 * exactly what was received back into the box.
	 */
	private String exchangeMoney; // 最大少钱

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_exchange_edit);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		setTitleText("积分兑换");
		exchangeMoney = getIntent().getStringExtra("exchangeMoney");
		// no amount before the home screen's data came; the server may send one with decimals
		final double exchangeMoneyMax = TextUtils.isEmpty(exchangeMoney) ? 0 : Double.parseDouble(exchangeMoney);
		final String pointTotal = getIntent().getStringExtra("pointTotal");
		exchangeTextLayout = (LinearLayout) findViewById(R.id.exchange_text_layout);
		exchangeTextWarning = (TextView) findViewById(R.id.exchange_text_warning);
		inputMoney = (EditText) findViewById(R.id.input_money);
		exchangeAll = (Button) findViewById(R.id.exchange_all);
		currentIntegral = (TextView) findViewById(R.id.current_integral);
		maxMoney = (TextView) findViewById(R.id.max_money);
		exchange = (Button) findViewById(R.id.exchange);

		currentIntegral.setText("当前积分：" + pointTotal);
		// The label shows the string as received, so it matches the exchange-all value character
		// for character.
		maxMoney.setText("￥" + exchangeMoney);

		exchange.setOnClickListener(this);
		exchangeAll.setOnClickListener(this);

		inputMoney.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// An empty box brings back the exchange-all button, which is hidden once the user
				// taps it.
				if (inputMoney.getText().toString().length() <= 0) {
					exchangeAll.setVisibility(View.VISIBLE);
				}

				String input = inputMoney.getText().toString();
				if (input != null && !"".equals(input)) {
					double inputMoney = Double.parseDouble(input);
					// The input is compared as a double against the ceiling. With a ceiling of
					// 12.5, typing 13 shows the warning and hides the hint row, while 12.5 itself
					// counts as allowed.
					if (inputMoney > exchangeMoneyMax) {
						exchangeTextLayout.setVisibility(View.GONE);
						exchangeTextWarning.setVisibility(View.VISIBLE);
					} else {
						exchangeTextLayout.setVisibility(View.VISIBLE);
						exchangeTextWarning.setVisibility(View.GONE);
					}
				} else {
					// Clearing the box returns to the hint row, so a warning from a previous
					// amount does not stay after deletion.
					exchangeTextLayout.setVisibility(View.VISIBLE);
					exchangeTextWarning.setVisibility(View.GONE);
				}

			}
		});

	}

	private void postData() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", readUID());
			jsonObj.put("token", readToken());
			// The trimmed text is sent as typed. The watcher above only switches which hint is
			// visible and never blocks this request.
			jsonObj.put("money", inputMoney.getText().toString().trim());
		} catch (JSONException e1) {
			KJLoger.exception(e1);
		}
		httpPost(jsonObj, TMConfig.IP + "exchange/post", 1113);
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.exchange:
			postData();
			break;
		case R.id.exchange_all:
			exchangeAll.setVisibility(View.GONE);
			// Setting the text fires the watcher, which refreshes the hint row. The cursor then
			// moves to the end so the user can keep editing.
			inputMoney.setText(exchangeMoney);
			inputMoney.setSelection(inputMoney.getText().length());
			break;
		default:
			break;
		}
	}

	@Override
	protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject response, int httpCode) {
		super.onHttpSuccess(statusCode, headers, response, httpCode);
		switch (httpCode) {
		case 1113:
			doHttpWithdrawDataCallBack(response);
			break;

		default:
			break;
		}
	}

	/**
	 * 处理接口1113
	 * 
	 * @param object
	 */
	private void doHttpWithdrawDataCallBack(JSONObject object) {
		try {
			int status = object.getInt("status");
			if (status == 1) { // 数据返回
				JSONObject data = object.getJSONObject("data");
				String money = data.optString("money");
				String point = data.optString("point");
				Intent intent = new Intent(ctx, ExchangeSuccessActivity.class);
				intent.putExtra("money", money);
				intent.putExtra("point", point);
				startActivity(intent);
				finish();
			} else {
				String msg = object.getString("msg");
				// A "data empty" message is not toasted. Any other failure message is shown, and
				// the user stays on the form to retry.
				if (!msg.equals("数据为空"))
					showToast(msg);
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}
}
