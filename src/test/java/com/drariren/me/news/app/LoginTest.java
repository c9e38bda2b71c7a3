/*
 * Covers LoginActivity. submit fills in the phone and password fields and taps login. The tests
 * check result code 1000, the token the backend stores, the refusal of a wrong or empty input, and
 * the login dialog a screen shows to a logged-out user. Each activity is started on its own, so a
 * result is handed back to its caller by hand with receiveResult. tapGrid finds an earnings grid
 * item by the "id" in its map rather than by its position.
 */
package com.drariren.me.news.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.drariren.me.news.AppTest;
import com.drariren.me.news.R;
import com.drariren.me.news.activity.ApplyActivity;
import com.drariren.me.news.activity.LoginActivity;
import com.drariren.me.news.activity.MainActivity;
import com.drariren.me.news.activity.ShakeAndShakeActivity;
import com.drariren.me.news.fragment.PersonFragment;
import com.drariren.me.news.stub.Backend;

import org.junit.Test;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Logging in with phone and password, from the me tab and from a screen's login dialog. */
public class LoginTest extends AppTest {

	/**
	 * Both fields are typed before the tap, even when a value is empty, so the app's own
	 * empty-field checks run.
	 */
	private static void submit(LoginActivity login, String phone, String password) {
		type(login, R.id.phone_num_et, phone);
		type(login, R.id.password_et, password);
		click(login, R.id.login_btn);
	}

	@Test
	public void loginFromMeTabShowsUser() {
		MainActivity main = start(MainActivity.class);
		click(main, R.id.rdb_person);
		click(main, R.id.login_person);
		// The intent the me tab started is kept and reused twice: to start LoginActivity and later
		// to deliver the result to the me tab.
		Intent request = next(main);
		LoginActivity login = start(LoginActivity.class, request);
		submit(login, PHONE, PASSWORD);
		waitFor("login", login::isFinishing);
		assertEquals(1000, shadowOf(login).getResultCode());
		assertTrue(login.isLogin());

		// Passing back the same request with code 1000 makes the me tab load and show the user.
		shadowOf(main).receiveResult(request, 1000, null);
		PersonFragment me = HomeTest.fragment(main, PersonFragment.class);
		waitFor("user shown", () -> HomeTest.text(me, R.id.name).equals("新闻达人"));
		assertEquals(View.GONE, me.getView().findViewById(R.id.no_login_layout).getVisibility());
		synchronized (Backend.store()) {
			// The token the activity saved must be the one the backend issued for this phone; it
			// is read under the store's lock.
			assertEquals(login.readToken(), Backend.store().byPhone(PHONE).token);
		}
	}

	@Test
	public void wrongPasswordStaysLoggedOut() {
		LoginActivity login = start(LoginActivity.class);
		submit(login, PHONE, "000000");
		waitFor("reply", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertFalse(login.isLogin());
	}

	@Test
	public void emptyFieldIsRefused() {
		LoginActivity login = start(LoginActivity.class);
		submit(login, "", PASSWORD);
		// The toast is checked right after submit, with no wait, because an empty field is refused
		// before any request is sent.
		assertEquals("请输入手机号码!", ShadowToast.getTextOfLatestToast());
		submit(login, PHONE, "");
		assertEquals("请输入密码!", ShadowToast.getTextOfLatestToast());
		settle();
		assertFalse(login.isFinishing());
		synchronized (Backend.store()) {
			// The token is still empty, which shows that no login request reached the backend.
			assertEquals("", Backend.store().byPhone(PHONE).token);
		}
	}

	/** Taps the item of the earnings grid whose id is given. */
	static void tapGrid(MainActivity main, int id) {
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each grid item is a Map. The boxed id is compared with equals, not by identity.
			// performItemClick is passed a null view and uses the position as the id. When no item
			// matches, an AssertionError is thrown.
			if (Integer.valueOf(id).equals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("id"))) {
				grid.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no grid item " + id);
	}

	@Test
	public void earnGridAfterLogoutAsksToLogIn() {
		loggedIn(PHONE);
		MainActivity main = tab(1);
		tapGrid(main, 3);
		assertEquals(ShakeAndShakeActivity.class.getName(), next(main).getComponent().getClassName());
		// logged out meanwhile: the next item asks to log in and opens nothing
		PreferenceHelper.write(main, "drariren", "ISLOGIN", false);
		tapGrid(main, 4);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The tap only shows the dialog, so no activity was started.
		assertEquals(null, next(main));
	}

	@Test
	public void loginDialogOfAScreenLogsIn() {
		// earn tab → balance → withdraw asks a logged-out user to log in
		MainActivity main = start(MainActivity.class);
		click(main, R.id.rdb_found);
		click(main, R.id.balance_layout);
		next(main); // the null intent MakeMoneyFragment:271 passes after it (Android refuses it)
		Activity balance = follow(main);
		click(balance, R.id.withdrw);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.login).performClick();
		ShadowActivity.IntentForResult request = shadowOf(balance).getNextStartedActivityForResult();
		// The login dialog starts LoginActivity for a result with request code 1000.
		assertEquals(1000, request.requestCode);
		LoginActivity login = start(LoginActivity.class, request.intent);
		submit(login, PHONE, PASSWORD);
		waitFor("login", login::isFinishing);
		// The login's own result code is passed on, so the balance screen learns that the login
		// succeeded.
		shadowOf(balance).receiveResult(request.intent, shadowOf(login).getResultCode(), null);

		click(balance, R.id.withdrw);
		// Once logged in, the same withdraw tap opens ApplyActivity instead of the dialog.
		assertEquals(ApplyActivity.class.getName(), next(balance).getComponent().getClassName());
	}
}
