/*
 * Exercises the withdrawal screen: choosing a bank card or an Alipay account, picking an amount
 * from a popup, confirming, and reading the history. Tests seed the balance with give(), then
 * check both the screen and the backend through money() and stored(). The seed user has 8.50 and
 * one earlier withdrawal of 20 that was already paid; giving 30.00 makes 38.50 available.
 * history() and amount() are helpers shared by the tests.
 */
package com.drariren.me.news.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drariren.me.news.R;
import com.drariren.me.news.activity.AddBankCradActivity;
import com.drariren.me.news.activity.AddZFBCradActivity;
import com.drariren.me.news.activity.ApplyActivity;
import com.drariren.me.news.activity.BalanceActivity;
import com.drariren.me.news.activity.BankListActivity;
import com.drariren.me.news.stub.Account;
import com.drariren.me.news.widget.tmpull.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class WithdrawTest extends MoneyScreens {

	static ListView history(ApplyActivity apply) {
		// The history sits inside a pull-to-refresh wrapper, and the rows live in its inner
		// ListView.
		return ((PullToRefreshListView) apply.findViewById(R.id.refreshListView)).getRefreshableView();
	}

	/** Picks an amount in the popup that select_money opens. */
	static void amount(ApplyActivity apply, String text) {
		click(apply, R.id.select_money);
		// The popup is not part of the activity's view tree, so it is fetched as the latest
		// PopupWindow that Robolectric recorded for the application.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView amounts = popup.getContentView().findViewById(R.id.pop_layout);
		// Every row whose texts contain the label is tapped. The assertion after the loop fails if
		// no row matched, because money_text would then not show the label.
		for (int i = 0; i < amounts.getCount(); i++) {
			if (texts(row(amounts, i)).contains(text)) {
				tapRow(amounts, i);
			}
		}
		assertEquals(text, text(apply, R.id.money_text));
	}

	@Test
	public void withdrawToAnotherBankCard() {
		Account a = loggedIn(PHONE);
		give(a, "30.00", "任务奖励");
		BalanceActivity balance = start(BalanceActivity.class);
		click(balance, R.id.withdrw);
		// The controller is kept so the screen can be paused and stopped while the card list is in
		// front, then restarted and resumed as on a device. The chosen card is picked up on that
		// return.
		ActivityController<ApplyActivity> c = controller(ApplyActivity.class, opened(balance, ApplyActivity.class));
		ApplyActivity apply = c.get();
		// The 8.50 seed plus the 30.00 just given makes 38.50.
		assertEquals("38.50元", text(apply, R.id.kemoney_apply));
		assertEquals("中国工商银行", text(apply, R.id.bank));
		// Only the last four digits of the card are shown, in groups of four.
		assertEquals("**** **** **** 7890", text(apply, R.id.card_number));

		click(apply, R.id.select_account_layout);
		c.pause().stop();
		BankListActivity cards = open(apply, BankListActivity.class);
		ListView list = cards.findViewById(R.id.bank_list);
		waitFor("cards", () -> rows(list).size() == 2);
		tapRow(list, 1);
		// Tapping the second card finishes the list screen; the test waits for that before
		// bringing the apply screen back.
		waitFor("card chosen", cards::isFinishing);
		c.restart().start().resume();
		waitFor("chosen card", () -> text(apply, R.id.card_number).equals("**** **** **** 0001"));
		assertEquals("中国建设银行", text(apply, R.id.bank));

		amount(apply, "20元");
		click(apply, R.id.apply_btn);
		Dialog confirm = dialog();
		// The confirm dialog shows the full card number, unlike the masked number on the screen.
		assertEquals("银行卡号：6217001234560001", ((TextView) confirm.findViewById(R.id.exit_text3)).getText().toString());
		tap(confirm, R.id.queding);
		waitFor("withdrawal", apply::isFinishing);
		assertEquals("提现申请已提交，请等待审核", toast());
		// 38.50 minus 20 leaves 18.50, so the amount is taken off as soon as the request is
		// accepted.
		assertEquals("18.50", money(a));
		JSONObject w = stored("withdrawals", a, "account_num", "6217001234560001");
		assertEquals("20", w.optString("money"));
		// The new record is stored with status "-1", and the history shows it as 待处理 (pending).
		assertEquals("-1", w.optString("status"));

		ApplyActivity again = start(ApplyActivity.class);
		// The history has two rows, the new withdrawal first and the seed one after it.
		waitFor("history", () -> rows(history(again)).size() == 2);
		assertTrue(rows(history(again)).get(0), rows(history(again)).get(0).contains("￥20 待处理"));
	}

	@Test
	public void refusedWithdrawals() {
		Account a = loggedIn(PHONE);
		ApplyActivity apply = start(ApplyActivity.class);
		// 8.50 is below the 10 yuan minimum
		assertEquals("8.50元", text(apply, R.id.kemoney_apply));
		// With the button disabled, no request can be sent at all.
		assertFalse(apply.findViewById(R.id.apply_btn).isEnabled());

		give(a, "30.00", "任务奖励");
		ApplyActivity rich = start(ApplyActivity.class);
		click(rich, R.id.apply_btn);
		// There is enough money but no amount was picked, so tapping apply only toasts a request
		// to choose one.
		assertEquals("请选择提现金额！", toast());

		click(rich, R.id.alipay_radiobutton);
		// Switching to Alipay masks the account, keeping only its first three characters and the
		// domain ending.
		assertEquals("zha **** .com", text(rich, R.id.card_number));
		amount(rich, "50元");
		click(rich, R.id.apply_btn);
		Dialog confirm = dialog();
		assertEquals("支付宝帐号：zhangsan@example.com",
				((TextView) confirm.findViewById(R.id.exit_text3)).getText().toString());
		tap(confirm, R.id.queding);
		// 50 is more than 38.50, so the backend refuses with 余额不足 (insufficient balance). The
		// screen stays open, the balance is unchanged, and only the seed withdrawal is stored.
		waitFor("refusal", () -> "余额不足".equals(toast()));
		assertFalse(rich.isFinishing());
		assertEquals("38.50", money(a));
		assertEquals(1, stored("withdrawals", a).size());
	}

	@Test
	public void withoutAccountsTheScreenOffersToAddOne() {
		// This number belongs to a user with no saved accounts, unlike PHONE.
		loggedIn("13900139000");
		ApplyActivity apply = start(ApplyActivity.class);
		assertEquals("添加银行卡账户", text(apply, R.id.add_name));
		assertEquals(View.GONE, apply.findViewById(R.id.select_account_layout).getVisibility());
		// Both the label and the screen this opens follow the radio button: the bank card one adds
		// a card, and Alipay adds an Alipay account.
		click(apply, R.id.add_account_layout);
		opened(apply, AddBankCradActivity.class);
		click(apply, R.id.alipay_radiobutton);
		assertEquals("添加支付宝账户", text(apply, R.id.add_name));
		click(apply, R.id.add_account_layout);
		opened(apply, AddZFBCradActivity.class);
	}

	@Test
	public void aPaidWithdrawalIsSharedOnce() {
		Account a = loggedIn(PHONE);
		ApplyActivity apply = start(ApplyActivity.class);
		ListView list = history(apply);
		waitFor("history", () -> rows(list).size() == 1);
		// The seed withdrawal was paid out (已发放), so its row offers 炫一下 (show off).
		assertEquals("2024-05-06 ￥20 已发放 炫一下", rows(list).get(0));
		View showOff = row(list, 1).findViewById(R.id.show_off);
		assertTrue(showOff.isEnabled());
		tap(showOff);
		// The first dialog is confirmed, and the platform grid then appears in a second dialog.
		tap(dialog(), R.id.confirm);
		GridView platforms = dialog().findViewById(R.id.gridview);
		tapRow(platforms, 2); // QQ
		// Sharing is reported back, and the stored withdrawal gets is_share "1".
		waitFor("share reported", () -> "1".equals(stored("withdrawals", a).get(0).optString("is_share")));
		// After being reported once, the button is disabled, so the same withdrawal cannot be
		// shared again, and no new record is created.
		assertFalse(row(list, 1).findViewById(R.id.show_off).isEnabled());
		List<JSONObject> all = stored("withdrawals", a);
		assertEquals(1, all.size());
	}
}
