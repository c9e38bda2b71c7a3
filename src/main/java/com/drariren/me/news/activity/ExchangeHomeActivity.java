/*
 * Shows the user's point balance, the exchange rate and a chart of recent points, and leads into
 * the exchange form. initWidget builds a full-screen popup holding the chart, then requests
 * exchange/index under code 1113. The reply fills the balance, the rule text and the chart, and
 * stores pointTotal and exchangeMoney. The exchange button forwards those two strings to
 * ExchangeEditActivity, or asks for login first. The recent-points label toggles the popup below
 * the title bar.
 */
package com.drariren.me.news.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drariren.me.news.R;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.config.TMConfig;
import com.drariren.me.news.entity.LineChartEntity;
import com.drariren.me.news.widget.custom.AutoGrowMoneyView;
import com.drariren.me.news.widget.custom.LineChartView;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

public class ExchangeHomeActivity extends BaseActivity implements View.OnClickListener {
	private ImageView goback; // 返回
	private TextView recent_integral; // 近期历史积分
	private TextView rule; // 规则
	private Button exchange; // 兑换
	private AutoGrowMoneyView money;
	private LineChartView lineChartView;
	private PopupWindow popupWindow;
	/**
	 * Chart points are keyed by their position in point_list, from 0 to n-1. The map is rebuilt
	 * from scratch on each successful reply.
	 */
	private HashMap<Integer, LineChartEntity> mapData;
	/**
	 * Both stay null until the first successful reply. A tap on exchange before then forwards
	 * null, which the edit screen treats as an empty ceiling of 0.
	 */
	private String exchangeMoney; // 最大少钱
	private String pointTotal; // 总分
	private View titileBar;

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_exchange);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		money = (AutoGrowMoneyView) findViewById(R.id.money);
		goback = (ImageView) findViewById(R.id.goback);
		recent_integral = (TextView) findViewById(R.id.recent_integral);
		exchange = (Button) findViewById(R.id.exchange);
		rule = (TextView) findViewById(R.id.rule);
		goback.setOnClickListener(this);
		exchange.setOnClickListener(this);
		recent_integral.setOnClickListener(this);

		// 标题栏
		titileBar = findViewById(R.id.titile_bar);
		// 弹框
		View shadeView = LayoutInflater.from(this).inflate(R.layout.recent_ntegral_dialog, null);
		lineChartView = ((LineChartView) shadeView.findViewById(R.id.linechart));
		popupWindow = new PopupWindow(shadeView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		shadeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// This is called last so the chart view and popup already exist when the reply arrives.
		getData();
	}

	private void getData() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", readUID());
			jsonObj.put("token", readToken());
		} catch (JSONException e1) {
			KJLoger.exception(e1);
		}
		httpPost(jsonObj, TMConfig.IP + "exchange/index", 1113);
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.recent_integral:
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				// The popup is anchored under the title bar with no offset, so the title bar stays
				// visible above the shade.
				popupWindow.showAsDropDown(titileBar, 0, 0);
			}
			break;
		case R.id.exchange:
			if (isLogin()) {
				Intent intent = new Intent(ctx, ExchangeEditActivity.class);
				intent.putExtra("exchangeMoney", exchangeMoney);
				intent.putExtra("pointTotal", pointTotal);
				startActivity(intent);
			}else{
				showLoginDialog();
			}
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
			doHttpGetDataCallBack(response);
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
	private void doHttpGetDataCallBack(JSONObject object) {
		try {
			int status = object.getInt("status");
			if (status == 1) { // 数据返回
				mapData = new HashMap<Integer, LineChartEntity>();
				JSONObject data = object.getJSONObject("data");
				pointTotal = data.optString("point_total");
				// The balance is set with empty text on both sides, and startDraw is called right
				// after to render it.
				money.setOriginalStr("", pointTotal, "");
				money.startDraw();

				String exchange_rate = data.optString("exchange_rate"); // 积分比例
				// The label puts rate points against ￥1.00. With a rate of 100 it reads "100积分 =
				// ￥1.00".
				rule.setText(exchange_rate + "积分 = ￥1.00");
				exchangeMoney = data.optString("exchange_money");

				JSONArray point_list = data.optJSONArray("point_list");
				// optJSONArray returns null when the key is absent, so a reply without point_list
				// throws here. The catch below logs it after the balance, rule and exchangeMoney
				// are already set.
				int length = point_list.length();
				for (int i = 0; i < length; i++) {
					JSONObject item = (JSONObject) point_list.opt(i);
					int point = item.optInt("point");
					String date = item.optString("date_ymd");
					LineChartEntity entity = new LineChartEntity(point, date);
					mapData.put(i, entity);
				}
				// The chart receives the whole map at once, after every entry is in place.
				lineChartView.setData(mapData);
			} else {
				String msg = object.getString("msg");
				if (!msg.equals("数据为空"))
					showToast(msg);
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}
}
