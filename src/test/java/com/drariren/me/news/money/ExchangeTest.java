package com.drariren.me.news.money;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.drariren.me.news.R;
import com.drariren.me.news.activity.ExchangeEditActivity;
import com.drariren.me.news.activity.ExchangeHomeActivity;
import com.drariren.me.news.activity.ExchangeSuccessActivity;
import com.drariren.me.news.activity.MainActivity;
import com.drariren.me.news.stub.Account;

import org.junit.Test;

public class ExchangeTest extends MoneyScreens {

	@Test
	public void pointsBecomeMoney() {
		Account a = loggedIn(PHONE);
		MainActivity main = tab(1);
		tapRow((GridView) main.findViewById(R.id.gridview), 3); // 积分兑换
		ExchangeHomeActivity home = open(main, ExchangeHomeActivity.class);
		waitFor("points", () -> text(home, R.id.money).equals("120"));
		assertEquals("10积分 = ￥1.00", text(home, R.id.rule));
		click(home, R.id.exchange);
		ExchangeEditActivity edit = open(home, ExchangeEditActivity.class);
		assertEquals("当前积分：120", text(edit, R.id.current_integral));
		assertEquals("￥12", text(edit, R.id.max_money));
		type(edit, R.id.input_money, "5");
		click(edit, R.id.exchange);
		waitFor("exchanged", edit::isFinishing);
		ExchangeSuccessActivity done = open(edit, ExchangeSuccessActivity.class);
		assertEquals("50", text(done, R.id.integral));
		assertEquals("￥5.00", text(done, R.id.money));
		assertEquals(70, points(a));
		assertEquals("13.50", money(a));
		click(done, R.id.success);
		opened(done, ExchangeHomeActivity.class);
	}

	@Test
	public void noAmountOrMoreThanThePointsBuyIsRefused() {
		Account a = loggedIn(PHONE);
		ExchangeEditActivity edit = start(ExchangeEditActivity.class, new Intent()
				.setClassName("com.drariren.me.news", ExchangeEditActivity.class.getName())
				.putExtra("exchangeMoney", "12").putExtra("pointTotal", "120"));
		click(edit, R.id.exchange);
		waitFor("no amount", () -> "请输入兑换金额".equals(toast()));
		type(edit, R.id.input_money, "13");
		assertEquals(View.VISIBLE, edit.findViewById(R.id.exchange_text_warning).getVisibility());
		click(edit, R.id.exchange);
		waitFor("too much", () -> "积分不足".equals(toast()));
		assertEquals(120, points(a));
		assertEquals("8.50", money(a));
		click(edit, R.id.exchange_all);
		assertEquals("12", text(edit, R.id.input_money));
		assertEquals(View.GONE, edit.findViewById(R.id.exchange_text_warning).getVisibility());
	}
}
