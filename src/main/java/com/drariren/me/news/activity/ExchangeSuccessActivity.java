/*
 * Confirms a finished exchange by showing the point and money strings passed in by
 * ExchangeEditActivity. Its button opens a new ExchangeHomeActivity, which requests fresh data in
 * its own initWidget, and then closes this screen.
 */
package com.drariren.me.news.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drariren.me.news.R;
import com.drariren.me.news.base.BaseActivity;

/**
 * 兑换成功
 */
public class ExchangeSuccessActivity extends BaseActivity implements View.OnClickListener {
	private TextView integral;
	private TextView money; // 提成
	private Button success; // 积分兑换

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_exchange_success);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		setTitleText("积分兑换");
		String moneystr = getIntent().getStringExtra("money");
		String point = getIntent().getStringExtra("point");
		
		integral = (TextView) findViewById(R.id.integral);
		money = (TextView) findViewById(R.id.money);
		success = (Button) findViewById(R.id.success);
		integral.setText(point);
		// The money is shown with the currency sign in front, while the point is shown exactly as
		// received.
		money.setText("￥" + moneystr);
		success.setOnClickListener(this);
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.success:
			startActivity(new Intent(ctx, ExchangeHomeActivity.class));
			finish();
			break;
		default:
			break;
		}
	}
}
