/*
 * Starts each flow from a real LoginActivity and follows into the screen it opens. It hands that
 * screen's result back with returnTo, so LoginActivity's own result handling runs. It also holds
 * helpers that the other account tests import: code, which asks for a code as a user would and
 * reads it from the Backend, toast, and NEW_PHONE. WeChat login uses a simulated account that is
 * cleared after every test.
 */
package com.drariren.me.news.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import cn.sharesdk.wechat.friends.Wechat;

import com.drariren.me.news.AppTest;
import com.drariren.me.news.R;
import com.drariren.me.news.activity.AgreementActivity;
import com.drariren.me.news.activity.LoginActivity;
import com.drariren.me.news.activity.MainActivity;
import com.drariren.me.news.stub.Account;
import com.drariren.me.news.stub.Backend;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Sign-up, WeChat sign-up and the forgotten password, all opened from the login screen. */
public class SignUpTest extends AppTest {

	/**
	 * This number is not registered in the seed data: byPhone finds nothing for it until sign-up,
	 * and the forgotten-password screen refuses it.
	 */
	static final String NEW_PHONE = "13700137000";

	@After
	public void noWechatUser() {
		// Clearing it after every test keeps a simulated WeChat user out of the next test's login.
		Wechat.setSimulatedAccount(null);
	}

	/** Types the phone into field, asks for a code with button and returns the code the stand-in sent. */
	static String code(Activity a, int field, int button, String phone) {
		type(a, field, phone);
		click(a, button);
		// Backend.lastCode stays null until the request reaches the Backend, so the test waits on
		// it rather than trusting the click.
		waitFor("a code for " + phone, () -> Backend.lastCode(phone) != null);
		return Backend.lastCode(phone);
	}

	/** Hands the finished screen's result back to the one that started it, as Android does. */
	static void returnTo(Activity from, Intent request, Activity done) {
		// Robolectric delivers no result by itself. receiveResult passes the finished screen's
		// code and data to the starter, and the request intent identifies which start it answers.
		shadowOf(from).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		settle();
	}

	static String toast() {
		// Gives the latest toast of the whole test, so an older toast can still show until a new
		// one appears; the waits therefore compare against the exact text.
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void registerLogsTheNewUserIn() {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.register_bt);
		// peek leaves the intent for follow to consume, and the request is kept for returnTo
		// later.
		Intent request = shadowOf(login).peekNextStartedActivity();
		Activity reg = follow(login);
		click(reg, R.id.chakan);
		assertEquals(AgreementActivity.class.getName(), next(reg).getComponent().getClassName());

		String code = code(reg, R.id.phone_num_et, R.id.get_sms_code_bt, NEW_PHONE);
		type(reg, R.id.password_et, "abc123");
		((CheckBox) reg.findViewById(R.id.is_agree_cb)).setChecked(true);
		// A wrong code comes first: the account must not be created, and the screen stays open.
		type(reg, R.id.security_code, code + "1");
		click(reg, R.id.register_btn);
		waitFor("the refusal", () -> "验证码错误或已过期".equals(toast()));
		assertFalse(reg.isFinishing());
		assertNull(Backend.store().byPhone(NEW_PHONE));

		type(reg, R.id.security_code, code);
		click(reg, R.id.register_btn);
		waitFor("sign-up", reg::isFinishing);
		Account a = Backend.store().byPhone(NEW_PHONE);
		assertNotNull(a);
		assertEquals("abc123", a.password);
		// Sign-up also stores the session, which LoginActivity reads back through readUID and
		// readToken.
		assertTrue(login.isLogin());
		assertEquals(String.valueOf(a.uid), login.readUID());
		assertEquals(a.token, login.readToken());

		returnTo(login, request, reg);
		assertTrue(login.isFinishing());
		// Once the sub-screen reports success, LoginActivity finishes with result code 1000.
		assertEquals(1000, shadowOf(login).getResultCode());
	}

	@Test
	public void wechatLoginBindsAPhone() {
		Wechat.setSimulatedAccount("wx-reader");
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.login_by_weixin_bt);
		Intent request = shadowOf(login).peekNextStartedActivity();
		Activity bind = follow(login);
		String code = code(bind, R.id.phone_et, R.id.get_sms_code_bt, NEW_PHONE);
		type(bind, R.id.security_code, code);
		type(bind, R.id.password_et, "abc123");
		((CheckBox) bind.findViewById(R.id.is_agree_cb)).setChecked(true);
		click(bind, R.id.bind_btn);
		waitFor("binding", bind::isFinishing);

		assertEquals("绑定成功！", toast());
		Account a = Backend.store().byPhone(NEW_PHONE);
		// The openid and avatar URL travel to the bind screen as extras of the request and end up
		// on the new account.
		assertEquals(request.getStringExtra("openid"), a.openid);
		assertEquals(request.getStringExtra("headimgurl"), a.headIMG);
		assertEquals(a.token, login.readToken());
		Intent main = next(bind);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// After binding, the app opens MainActivity on tab 2, the me tab.
		assertEquals(2, main.getIntExtra("page", -1));

		returnTo(login, request, bind);
		assertEquals(1000, shadowOf(login).getResultCode());
	}

	@Test
	public void forgottenPasswordIsReplaced() {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.forget_password_bt);
		Activity forget = follow(login);
		String code = code(forget, R.id.phone_num_et, R.id.get_sms_code_bt, PHONE);
		type(forget, R.id.security_code, code);
		type(forget, R.id.password_et, "newpass");
		click(forget, R.id.submit);
		waitFor("the new password", forget::isFinishing);
		assertEquals(MainActivity.class.getName(), next(forget).getComponent().getClassName());
		// Setting a new password also logs the user in: the saved token is the one the account now
		// holds.
		assertEquals(Backend.store().byPhone(PHONE).token, login.readToken());

		LoginActivity again = start(LoginActivity.class);
		type(again, R.id.phone_num_et, PHONE);
		// The old password is refused, then the new one logs in and finishes with 1000.
		type(again, R.id.password_et, PASSWORD);
		click(again, R.id.login_btn);
		waitFor("the refusal", () -> "密码错误".equals(toast()));
		type(again, R.id.password_et, "newpass");
		click(again, R.id.login_btn);
		waitFor("login", again::isFinishing);
		assertEquals(1000, shadowOf(again).getResultCode());
	}

	@Test
	public void codesGoOnlyToNumbersThatFitTheirPurpose() {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.register_bt);
		Activity reg = follow(login);
		type(reg, R.id.phone_num_et, PHONE);
		click(reg, R.id.get_sms_code_bt);
		// An already registered number gets no sign-up code.
		waitFor("the answer", () -> "该手机号已注册".equals(toast()));

		// The login screen is still running, so its forget button can be clicked while the
		// registration screen is open.
		click(login, R.id.forget_password_bt);
		Activity forget = follow(login);
		type(forget, R.id.phone_num_et, NEW_PHONE);
		click(forget, R.id.get_sms_code_bt);
		waitFor("the answer", () -> "该手机号未注册".equals(toast()));
		// Neither refusal sent a code to either number.
		assertNull(Backend.lastCode(PHONE));
		assertNull(Backend.lastCode(NEW_PHONE));
	}
}
