/*
 * Drives the password and phone screens end to end against the Backend. Each test logs the seed
 * user in through loggedIn, fills the real fields and clicks submit. It then waits for the screen
 * to finish or for a toast, and checks the Account in the Backend store directly. Codes are read
 * from Backend.lastCode after the app has asked for them, and the code, toast and NEW_PHONE
 * helpers come from SignUpTest.
 */
package com.drariren.me.news.account;

import static com.drariren.me.news.account.SignUpTest.NEW_PHONE;
import static com.drariren.me.news.account.SignUpTest.code;
import static com.drariren.me.news.account.SignUpTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import com.drariren.me.news.AppTest;
import com.drariren.me.news.R;
import com.drariren.me.news.activity.ChangeActivity;
import com.drariren.me.news.activity.MainActivity;
import com.drariren.me.news.activity.NewPhoneActivity;
import com.drariren.me.news.activity.OldChangePhoneActivity;
import com.drariren.me.news.activity.PhoneAuthorize;
import com.drariren.me.news.activity.SettingActivity;
import com.drariren.me.news.stub.Account;
import com.drariren.me.news.stub.Backend;
import com.drariren.me.news.stub.Ledger;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;

/** The login password, the phone check by voice code and changing the phone. */
public class PhoneTest extends AppTest {

	@Test
	public void changeLoginPassword() {
		Account a = loggedIn(PHONE);
		SettingActivity settings = start(SettingActivity.class);
		click(settings, R.id.login_password);
		Activity change = follow(settings);
		// The change screen fills in the logged-in phone by itself.
		assertEquals(PHONE, text(change, R.id.phone_num));
		String code = code(change, R.id.phone_num, R.id.get_sms_code_bt, PHONE);
		type(change, R.id.security_code, code);
		type(change, R.id.password_old_et, PASSWORD);
		type(change, R.id.password_new_et, "abc12345");
		click(change, R.id.submit);
		waitFor("the change", change::isFinishing);
		assertEquals("密码修改成功！", toast());
		// a was fetched before the change and now shows the new password, so the store updates
		// accounts in place.
		assertEquals("abc12345", a.password);
	}

	@Test
	public void passwordChangeRefusesAWrongOldOrAShortNewPassword() {
		Account a = loggedIn(PHONE);
		Activity change = start(ChangeActivity.class);
		String code = code(change, R.id.phone_num, R.id.get_sms_code_bt, PHONE);
		type(change, R.id.security_code, code);
		type(change, R.id.password_old_et, "wrong1");
		type(change, R.id.password_new_et, "abc12345");
		click(change, R.id.submit);
		// A wrong old password is refused by the Backend, so the test waits for the toast rather
		// than reading it at once.
		waitFor("the refusal", () -> "原密码错误".equals(toast()));
		type(change, R.id.password_old_et, PASSWORD);
		type(change, R.id.password_new_et, "abc");
		click(change, R.id.submit);
		// This is read right after click's settle, without waitFor. The screen stays open and the
		// stored password is still PASSWORD.
		assertEquals("请输入6-12位新密码!", toast());
		assertFalse(change.isFinishing());
		assertEquals(PASSWORD, a.password);
	}

	@Test
	public void phoneCheckByVoiceCode() {
		Account a = loggedIn(PHONE);
		// The balance is taken beforehand so the reward can be checked as a difference of 1.00 in
		// Ledger.MONEY.
		BigDecimal before = Backend.store().ledger.balance(a.uid, Ledger.MONEY);
		// opened as MakeMoneyFragment opens it (grid item 1, no extras)
		PhoneAuthorize check = start(PhoneAuthorize.class);
		assertEquals("手机号:" + PHONE, text(check, R.id.call_phone));
		click(check, R.id.get_voice_code);
		waitFor("the voice code", () -> Backend.lastCode(PHONE) != null);
		type(check, R.id.auth_code, Backend.lastCode(PHONE));
		click(check, R.id.submit);
		waitFor("the check", check::isFinishing);
		assertEquals("手机认证成功", toast());
		assertEquals(MainActivity.class.getName(), next(check).getComponent().getClassName());
		// A passed check sets voiceAuth to 1, while a refused code leaves it at -1, as
		// aWrongVoiceCodeIsRefused shows.
		assertEquals(1, a.voiceAuth);
		assertEquals(new BigDecimal("1.00"), Backend.store().ledger.balance(a.uid, Ledger.MONEY).subtract(before));

		// Asking for a code again for a phone that has already passed the check is refused at the
		// request.
		PhoneAuthorize again = start(PhoneAuthorize.class);
		click(again, R.id.get_voice_code);
		waitFor("the refusal", () -> "该手机号已认证".equals(toast()));
	}

	@Test
	public void aWrongVoiceCodeIsRefused() {
		Account a = loggedIn(PHONE);
		PhoneAuthorize check = start(PhoneAuthorize.class);
		click(check, R.id.get_voice_code);
		waitFor("the voice code", () -> Backend.lastCode(PHONE) != null);
		// Appending a digit makes the typed code wrong while the right one stays on record.
		type(check, R.id.auth_code, Backend.lastCode(PHONE) + "1");
		click(check, R.id.submit);
		waitFor("the refusal", () -> "验证码错误或已过期".equals(toast()));
		assertFalse(check.isFinishing());
		assertEquals(-1, a.voiceAuth);
	}

	@Test
	public void changeThePhoneWithCodesToBothNumbers() {
		Account a = loggedIn(PHONE);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OldChangePhoneActivity.class).putExtra("phone", PHONE);
		Activity change = start(OldChangePhoneActivity.class, intent);
		click(change, R.id.old_code_btn);
		waitFor("the code to the old phone", () -> Backend.lastCode(PHONE) != null);
		String oldCode = Backend.lastCode(PHONE);
		String newCode = code(change, R.id.phone_old, R.id.new_code_btn, NEW_PHONE);
		// The first submit has a wrong old code and a right new one. The refusal names the old
		// phone, and a.phone stays unchanged.
		type(change, R.id.old_code, oldCode + "1");
		type(change, R.id.new_code, newCode);
		click(change, R.id.old_btn);
		waitFor("the refusal", () -> "原手机验证码错误或已过期".equals(toast()));
		assertEquals(PHONE, a.phone);

		// Only the old code is retyped; the new code from the first request is still accepted.
		type(change, R.id.old_code, oldCode);
		click(change, R.id.old_btn);
		waitFor("the change", change::isFinishing);
		assertEquals("修改手机成功！", toast());
		assertEquals(NEW_PHONE, a.phone);
	}

	@Test
	public void bindANewPhone() {
		Account a = loggedIn(PHONE);
		Activity change = start(NewPhoneActivity.class);
		String code = code(change, R.id.phone_new, R.id.new_code_btn, NEW_PHONE);
		type(change, R.id.new_code, code);
		click(change, R.id.old_btn);
		waitFor("the change", change::isFinishing);
		assertEquals(NEW_PHONE, a.phone);
		// The old number no longer finds any account, so binding moves the account to the new
		// phone rather than adding a second one.
		assertNull(Backend.store().byPhone(PHONE));
	}
}
