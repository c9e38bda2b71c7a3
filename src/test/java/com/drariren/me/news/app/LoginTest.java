package com.drariren.me.news.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.drariren.me.news.AppTest;
import com.drariren.me.news.R;
import com.drariren.me.news.activity.LoginActivity;

import org.junit.Test;

public class LoginTest extends AppTest {

	@Test
	public void rightPasswordLogsIn() {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.phone_num_et, PHONE);
		type(login, R.id.password_et, PASSWORD);
		click(login, R.id.login_btn);
		waitFor("login", login::isFinishing);
		assertEquals(1000, shadowOf(login).getResultCode());
		assertTrue(login.isLogin());
	}
}
