/*
 * Covers the withdrawal accounts: bank cards and Alipay accounts, each added, edited, deleted or
 * made default, checked both in the lists shown and in the store's cashaccounts entries. Adding
 * and editing go through smsCode, then save; the manager screen reloads only when the editor's
 * result 1000 is handed back to it. The seeded user owns two cards and one Alipay account, so
 * stored counts the three together.
 */
package com.drariren.me.news.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.drariren.me.news.R;
import com.drariren.me.news.activity.AccountManagerActivity;
import com.drariren.me.news.activity.AddBankCradActivity;
import com.drariren.me.news.activity.AddZFBCradActivity;
import com.drariren.me.news.activity.ApplyActivity;
import com.drariren.me.news.activity.BankManagerActivity;
import com.drariren.me.news.activity.BankTypesActivity;
import com.drariren.me.news.activity.MainActivity;
import com.drariren.me.news.activity.ZFBListActivity;
import com.drariren.me.news.activity.ZFBManagerActivity;
import com.drariren.me.news.stub.Account;
import com.drariren.me.news.stub.Backend;
import com.drariren.me.news.widget.tmpull.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class AccountsTest extends MoneyScreens {

	/** Asks for the SMS code with the given button and types it into the given field. */
	static void smsCode(Activity screen, int button, int field) {
		// The code exists only once the button's request reaches Backend, so the wait must come
		// before reading it.
		click(screen, button);
		waitFor("code", () -> Backend.lastCode(PHONE) != null);
		type(screen, field, Backend.lastCode(PHONE));
	}

	/** Saves with the given button; the screen closes with EDIT_SUCCESS (1000). */
	static void save(Activity screen, int button) {
		click(screen, button);
		// The screen closes itself on success; waiting for that means the save request has
		// finished.
		waitFor("saved", screen::isFinishing);
		assertEquals("操作成功", toast());
		assertEquals(1000, shadowOf(screen).getResultCode());
	}

	@Test
	public void addABankCardOfAChosenBank() {
		Account a = loggedIn(PHONE);
		MainActivity main = tab(2);
		click(main, R.id.withdrw_person);
		AccountManagerActivity menu = open(main, AccountManagerActivity.class);
		click(menu, R.id.bank_manager_layout);
		BankManagerActivity manager = open(menu, BankManagerActivity.class);
		ListView list = manager.findViewById(R.id.bank_list);
		// Seeded cards: two, with the number and the holder's name masked in the row text.
		waitFor("cards", () -> rows(list).size() == 2);
		assertEquals("中国工商银行 **** **** **** 7890 姓名：*三 编辑 删除", rows(list).get(0));

		click(manager, R.id.add_account);
		Intent addIntent = opened(manager, AddBankCradActivity.class);
		AddBankCradActivity add = start(AddBankCradActivity.class, addIntent);
		type(add, R.id.name_edi_apply, "李四");
		type(add, R.id.banknum_edi_apply, "6225881234567890");
		click(add, R.id.bank_type_select);
		Intent typesIntent = opened(add, BankTypesActivity.class);
		BankTypesActivity types = start(BankTypesActivity.class, typesIntent);
		ListView banks = ((PullToRefreshListView) types.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		waitFor("banks", () -> rows(banks).size() == 5);
		assertEquals("招商银行", rows(banks).get(4));
		// Bank rows sit after the list's header views, so the fifth bank is at header count plus
		// 4.
		tapRow(banks, banks.getHeaderViewsCount() + 4);
		assertTrue(types.isFinishing());
		// The chosen bank travels back as the types screen's own result code and intent.
		shadowOf(add).receiveResult(typesIntent, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
		assertEquals("招商银行", text(add, R.id.bankname_edi_apply));
		smsCode(add, R.id.code_btn_apply, R.id.code_edi_apply);
		save(add, R.id.edi_apply_btn);

		shadowOf(manager).receiveResult(addIntent, 1000, null);
		waitFor("new card listed", () -> rows(list).size() == 3);
		assertEquals("招商银行 **** **** **** 7890 姓名：*四 设为默认 编辑 删除", rows(list).get(2));
		JSONObject card = stored("cashaccounts", a, "account_num", "6225881234567890");
		// The chosen bank is the fifth of the list, stored as bank_id 5.
		assertEquals("5", card.optString("bank_id"));
		assertEquals("李四", card.optString("account_name"));
	}

	@Test
	public void bankCardsSetDefaultEditAndDelete() {
		Account a = loggedIn(PHONE);
		BankManagerActivity manager = start(BankManagerActivity.class);
		ListView list = manager.findViewById(R.id.bank_list);
		waitFor("cards", () -> rows(list).size() == 2);
		tap(row(list, 1).findViewById(R.id.selected_icon));
		// Setting the second card as default removes its set-default control from its row text.
		waitFor("default", () -> rows(list).get(1).equals("中国建设银行 **** **** **** 0001 姓名：*三 编辑 删除"));
		assertEquals(1, stored("cashaccounts", a, "account_num", "6217001234560001").optInt("is_default"));
		assertEquals(0, stored("cashaccounts", a, "account_num", "6222021234567890").optInt("is_default"));

		tap(row(list, 0).findViewById(R.id.edit_icon));
		Intent editIntent = opened(manager, AddBankCradActivity.class);
		AddBankCradActivity edit = start(AddBankCradActivity.class, editIntent);
		assertEquals("张三", text(edit, R.id.name_edi_apply));
		assertEquals("中国工商银行", text(edit, R.id.bankname_edi_apply));
		type(edit, R.id.name_edi_apply, "张小三");
		smsCode(edit, R.id.code_btn_apply, R.id.code_edi_apply);
		save(edit, R.id.edi_apply_btn);
		shadowOf(manager).receiveResult(editIntent, 1000, null);
		waitFor("edited", () -> rows(list).get(0).contains("姓名：*小三"));
		assertEquals("张小三", stored("cashaccounts", a, "account_num", "6222021234567890").optString("account_name"));
		// Three entries: two cards plus the Alipay account, so the edit added none.
		assertEquals(3, stored("cashaccounts", a).size());

		// deleting the default makes the other card the default
		tap(row(list, 1).findViewById(R.id.delte_icon));
		tap(dialog(), R.id.confirm);
		waitFor("deleted", () -> rows(list).size() == 1);
		assertNull(stored("cashaccounts", a, "account_num", "6217001234560001"));
		assertEquals(1, stored("cashaccounts", a, "account_num", "6222021234567890").optInt("is_default"));
	}

	@Test
	public void alipayAccountsAddDeleteAndChooseForWithdrawal() {
		Account a = loggedIn(PHONE);
		AccountManagerActivity menu = start(AccountManagerActivity.class);
		click(menu, R.id.zfb_manager_layout);
		ZFBManagerActivity manager = open(menu, ZFBManagerActivity.class);
		ListView list = manager.findViewById(R.id.zfb_list);
		waitFor("accounts", () -> rows(list).size() == 1);
		assertEquals("账号：zha **** .com 姓名：*三 编辑 删除", rows(list).get(0));

		click(manager, R.id.add_account);
		Intent addIntent = opened(manager, AddZFBCradActivity.class);
		AddZFBCradActivity add = start(AddZFBCradActivity.class, addIntent);
		type(add, R.id.alipay, "13812345678");
		type(add, R.id.name, "张三");
		smsCode(add, R.id.post, R.id.verification_code);
		save(add, R.id.confrim);
		shadowOf(manager).receiveResult(addIntent, 1000, null);
		waitFor("new account listed", () -> rows(list).size() == 2);
		// A new Alipay account is not the default (0); -1 would mean the field is missing.
		assertEquals(0, stored("cashaccounts", a, "account_num", "13812345678").optInt("is_default", -1));

		// chosen when withdrawing
		ActivityController<ApplyActivity> c = controller(ApplyActivity.class, new Intent(menu, ApplyActivity.class));
		ApplyActivity apply = c.get();
		click(apply, R.id.alipay_radiobutton);
		click(apply, R.id.select_account_layout);
		// The withdrawal screen is left while the chooser is open and restarted after it closes,
		// then shows the chosen account.
		c.pause().stop();
		ZFBListActivity choose = open(apply, ZFBListActivity.class);
		ListView accounts = choose.findViewById(R.id.zfb_list);
		waitFor("accounts", () -> rows(accounts).size() == 2);
		tapRow(accounts, 1);
		waitFor("chosen", choose::isFinishing);
		c.restart().start().resume();
		waitFor("chosen account", () -> text(apply, R.id.card_number).equals("138 **** 5678"));

		// Choosing the account for a withdrawal also made it the default.
		assertEquals(1, stored("cashaccounts", a, "account_num", "13812345678").optInt("is_default"));
		tap(row(list, 1).findViewById(R.id.delte_icon));
		tap(dialog(), R.id.confirm);
		waitFor("deleted", () -> rows(list).size() == 1);
		assertNull(stored("cashaccounts", a, "account_num", "13812345678"));
	}

	@Test
	public void savingChecksTheFieldsAndTheCode() {
		Account a = loggedIn(PHONE);
		AddBankCradActivity add = start(AddBankCradActivity.class);
		click(add, R.id.edi_apply_btn);
		// An empty form is refused on the holder's name first.
		assertEquals("请输入开户人姓名！", toast());
		type(add, R.id.name_edi_apply, "李四");
		type(add, R.id.banknum_edi_apply, "6225881234567890");
		click(add, R.id.bank_type_select);
		shadowOf(add).receiveResult(opened(add, BankTypesActivity.class), 1114,
				new Intent().putExtra("bank_name", "中国银行").putExtra("id", "4"));
		// A code Backend never sent: the save is refused and the count stays three.
		type(add, R.id.code_edi_apply, "000000");
		click(add, R.id.edi_apply_btn);
		waitFor("refusal", () -> "操作失败".equals(toast()));
		assertEquals(3, stored("cashaccounts", a).size());
	}
}
