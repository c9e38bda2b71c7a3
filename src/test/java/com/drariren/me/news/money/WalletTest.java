/*
 * Checks the balance screen, its animated money view and the paged income list of a logged-in
 * user. Tests seed the account through give() and open screens either from MainActivity's tab or
 * directly. They poll with waitFor because amounts and rows arrive only after backend requests.
 * The seed user's balance of 8.50 is the figure every test here starts from.
 */
package com.drariren.me.news.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ListView;

import com.drariren.me.news.R;
import com.drariren.me.news.activity.ApplyActivity;
import com.drariren.me.news.activity.BalanceActivity;
import com.drariren.me.news.activity.IncomeActivity;
import com.drariren.me.news.activity.MainActivity;
import com.drariren.me.news.activity.PurchaseActivity;
import com.drariren.me.news.stub.Account;
import com.drariren.me.news.widget.custom.AutoGrowMoneyView;
import com.drariren.me.news.widget.indiana.IndianaImageView;
import com.drariren.me.news.widget.oversroll.DateDialog;
import com.drariren.me.news.widget.tmpull.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.time.LocalDate;
import java.util.List;

public class WalletTest extends MoneyScreens {

	@Test
	public void balanceShowsMoneyAndOpensItsLinks() {
		loggedIn(PHONE);
		MainActivity main = tab(1);
		click(main, R.id.balance_layout);
		BalanceActivity balance = open(main, BalanceActivity.class);
		// The balance fills in only after a request and the view's drawing, so it is polled rather
		// than read once.
		waitFor("balance", () -> text(balance, R.id.money).equals("￥8.50"));
		assertEquals("(支持银行卡和支付宝,最低提现金额10.00元)", text(balance, R.id.withdraw_hint));
		click(balance, R.id.income_info);
		// opened asserts the class of the next started activity, so each of the three links is
		// checked against its own screen.
		opened(balance, IncomeActivity.class);
		click(balance, R.id.indiana);
		opened(balance, PurchaseActivity.class);
		click(balance, R.id.withdrw);
		opened(balance, ApplyActivity.class);
	}

	/**
	 * Native graphics lets text measuring and Canvas drawing actually run, which AutoGrowMoneyView
	 * and the bitmap draw below depend on.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void balanceShowsEachAmountInFull() {
		loggedIn(PHONE);
		BalanceActivity balance = start(BalanceActivity.class);
		waitFor("balance", () -> text(balance, R.id.money).equals("￥8.50"));
		AutoGrowMoneyView money = balance.findViewById(R.id.money);
		// a whole amount, then one with a single decimal digit
		money.setOriginalStr("￥", "12", "");
		money.startDraw();
		waitFor("whole", () -> text(balance, R.id.money).equals("￥12"));
		money.setOriginalStr("￥", "12.5", "");
		money.startDraw();
		waitFor("a half", () -> text(balance, R.id.money).equals("￥12.50"));

		// a square picture made in code draws its border
		IndianaImageView picture = new IndianaImageView(balance);
		// The view is never attached to a window, so layout gives it its 100 by 100 size by hand.
		// The step passes as long as draw throws nothing.
		picture.layout(0, 0, 100, 100);
		picture.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void incomeListsTheRecordsOfTheChosenDaysPageByPage() throws Exception {
		Account a = loggedIn(PHONE);
		// This gives eleven rewards, 0.11 to 0.21 ("0." + (10 + i) for i from 1 to 11). That is
		// one more than a page of ten, so the second page must hold exactly one row.
		for (int i = 1; i <= 11; i++) {
			give(a, "0." + (10 + i), "阅读奖励");
		}
		MainActivity main = tab(1);
		click(main, R.id.earnings_layout);
		IncomeActivity income = open(main, IncomeActivity.class);
		PullToRefreshListView refresh = income.findViewById(R.id.refreshListView);
		ListView list = refresh.getRefreshableView();
		waitFor("first page", () -> rows(list).size() == 10);
		// Rows are newest first, so row 0 is the last reward given, 0.21.
		assertTrue(rows(list).get(0), rows(list).get(0).endsWith("阅读奖励 0.21元"));

		// today to today: the seed balance of yesterday is left out
		String today = LocalDate.now().toString();
		click(income, R.id.startime);
		// Confirming the date dialog without moving it keeps today, for both the start and the
		// end.
		tap(((DateDialog) dialog()).confirm);
		click(income, R.id.endtime);
		tap(((DateDialog) dialog()).confirm);
		assertEquals(today, text(income, R.id.startime));
		assertEquals(today, text(income, R.id.endtime));
		click(income, R.id.inquire);
		// All eleven rewards fall on today, so the narrowed query still fills a first page of ten.
		waitFor("query", () -> rows(list).size() == 10);
		pullUp(refresh);
		// Pulling up loads the next page, which adds the oldest reward, 0.11, as row 10.
		waitFor("second page", () -> rows(list).size() == 11);
		List<String> rows = rows(list);
		assertTrue(rows.get(10), rows.get(10).startsWith(today) && rows.get(10).endsWith("阅读奖励 0.11元"));
		assertTrue(String.join("|", rows).indexOf("初始余额") < 0);
		pullUp(refresh);
		// A third pull finds nothing and only toasts 没有更多数据 (no more data); the count stays at 11.
		waitFor("end", () -> "没有更多数据...".equals(toast()));
		assertEquals(11, rows(list).size());
	}
}
