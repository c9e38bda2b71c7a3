/*
 * Covers exchanging points for money: the home screen shows the balance and rule, the edit screen
 * caps the amount by the points, and success moves points to money in the Backend ledger. The
 * seeded user has 120 points at 10 points per yuan, so 12 yuan at most, and 8.50 yuan. The chart
 * test finds the recent-points chart in whichever window holds it and draws it at awkward sizes
 * through draw, which fails rather than hangs if drawing never returns.
 */
package com.drariren.me.news.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.GridView;

import com.drariren.me.news.R;
import com.drariren.me.news.activity.ExchangeEditActivity;
import com.drariren.me.news.activity.ExchangeHomeActivity;
import com.drariren.me.news.activity.ExchangeSuccessActivity;
import com.drariren.me.news.activity.MainActivity;
import com.drariren.me.news.entity.LineChartEntity;
import com.drariren.me.news.stub.Account;
import com.drariren.me.news.widget.custom.LineChartView;

import org.junit.Test;

import java.util.HashMap;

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
		// 120 points at 10 per yuan give a maximum of 12.
		assertEquals("￥12", text(edit, R.id.max_money));
		type(edit, R.id.input_money, "5");
		click(edit, R.id.exchange);
		waitFor("exchanged", edit::isFinishing);
		ExchangeSuccessActivity done = open(edit, ExchangeSuccessActivity.class);
		// Five yuan cost 5 × 10 = 50 points.
		assertEquals("50", text(done, R.id.integral));
		assertEquals("￥5.00", text(done, R.id.money));
		// 120 − 50 = 70 points left, and 8.50 + 5.00 = 13.50 yuan.
		assertEquals(70, points(a));
		assertEquals("13.50", money(a));
		click(done, R.id.success);
		opened(done, ExchangeHomeActivity.class);
	}

	@Test
	public void recentPointsChartDrawsWhenNarrowOrForOneDay() throws Exception {
		loggedIn(PHONE);
		ExchangeHomeActivity home = start(ExchangeHomeActivity.class);
		waitFor("points", () -> text(home, R.id.money).equals("120"));
		click(home, R.id.recent_integral);
		LineChartView chart = null;
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		// The chart opens in its own window, outside the activity's views, so every root is
		// searched; the last root holding it wins.
		for (String name : windows.getViewRootNames()) {
			View found = windows.getRootView(name).findViewById(R.id.linechart);
			chart = found == null ? chart : (LineChartView) found;
		}
		// the week's points on a window narrower, or lower, than the chart's margins
		chart.layout(0, 0, 150, 220);
		draw(chart);
		chart.layout(0, 0, 320, 202);
		draw(chart);
		// a single day of points, also on a chart made in code
		HashMap<Integer, LineChartEntity> one = new HashMap<>();
		one.put(0, new LineChartEntity(30, "12-15"));
		chart.setData(one);
		chart.layout(0, 0, 320, 220);
		draw(chart);
		LineChartView made = new LineChartView(home);
		made.setData(one);
		made.layout(0, 0, 320, 220);
		draw(made);
	}

	/** Draws the view as its window would, on a thread of its own, so that a drawing that never ends fails. */
	@SuppressWarnings("deprecation")
	private static void draw(View view) throws Exception {
		// The bitmap takes the laid-out size, so layout must be called before draw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// A one-slot array lets the lambda hand its exception back to this thread.
		Throwable[] thrown = new Throwable[1];
		Thread drawing = new Thread(() -> {
			try {
				view.draw(new Canvas(bitmap));
			} catch (Throwable e) {
				thrown[0] = e;
			}
		});
		// A daemon thread cannot keep the test JVM running if the drawing is stuck.
		drawing.setDaemon(true);
		drawing.start();
		// Five seconds is the limit one drawing gets.
		drawing.join(5000);
		if (drawing.isAlive()) {
			drawing.stop();
			fail("the drawing never ends");
		}
		if (thrown[0] != null) {
			// A failure inside the drawing thread is rethrown here, so the test reports it.
			throw new AssertionError(thrown[0]);
		}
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
		// 13 exceeds the 12 maximum, so the warning shows as soon as it is typed.
		assertEquals(View.VISIBLE, edit.findViewById(R.id.exchange_text_warning).getVisibility());
		click(edit, R.id.exchange);
		waitFor("too much", () -> "积分不足".equals(toast()));
		assertEquals(120, points(a));
		// The refusal left both balances unchanged.
		assertEquals("8.50", money(a));
		click(edit, R.id.exchange_all);
		assertEquals("12", text(edit, R.id.input_money));
		assertEquals(View.GONE, edit.findViewById(R.id.exchange_text_warning).getVisibility());
	}

	@Test
	public void exchangeOpensBeforeItsAmountCameOrWithADecimalOne() {
		// An empty token makes exchange/index answer without an amount.
		loggedIn(PHONE).token = ""; // exchange/index sends no amount
		ExchangeHomeActivity home = start(ExchangeHomeActivity.class, new Intent()
				.setClassName("com.drariren.me.news", ExchangeHomeActivity.class.getName()));
		click(home, R.id.exchange);
		ExchangeEditActivity early = open(home, ExchangeEditActivity.class);
		type(early, R.id.input_money, "1");
		// With no maximum known yet, any amount shows the warning.
		assertEquals(View.VISIBLE, early.findViewById(R.id.exchange_text_warning).getVisibility());

		ExchangeEditActivity edit = start(ExchangeEditActivity.class, new Intent()
				.setClassName("com.drariren.me.news", ExchangeEditActivity.class.getName())
				.putExtra("exchangeMoney", "12.50").putExtra("pointTotal", "125"));
		// The maximum may be decimal: 12 is within 12.50, 13 is not.
		type(edit, R.id.input_money, "12");
		assertEquals(View.GONE, edit.findViewById(R.id.exchange_text_warning).getVisibility());
		type(edit, R.id.input_money, "13");
		assertEquals(View.VISIBLE, edit.findViewById(R.id.exchange_text_warning).getVisibility());
		click(edit, R.id.exchange_all);
		assertEquals("12.50", text(edit, R.id.input_money));
		assertEquals(View.GONE, edit.findViewById(R.id.exchange_text_warning).getVisibility());
	}
}
