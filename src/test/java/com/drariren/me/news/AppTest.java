/*
 * Base for the app's Robolectric tests. The Backend is started before each test and stopped after
 * it, once pending work has settled and every dialog and window has been closed. Static helpers
 * drive the real screens: start and click each end with settle, and follow launches whatever an
 * activity last started. waitFor and settle bridge HTTP replies arriving on other threads with the
 * paused main looper. loggedIn writes a session into the preferences file the app reads, so a
 * screen can start already logged in.
 */
package com.drariren.me.news;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.GridView;
import android.widget.TextView;

import com.drariren.me.news.activity.MainActivity;
import com.drariren.me.news.stub.Account;
import com.drariren.me.news.stub.Backend;
import com.drariren.me.news.utils.Base64;
import com.drariren.me.news.utils.TMStringUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Base of the app's tests: a fresh backend stand-in per test, and helpers to drive the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * The tests expect the Backend store to hold an account with this phone and password;
	 * PhoneTest, for example, checks a.password against PASSWORD before any change.
	 */
	public static final String PHONE = "13800138000";
	public static final String PASSWORD = "123456";

	@Before
	public void startBackend() {
		// Runs before every test of every subclass, so each test starts with Backend.start.
		Backend.start();
	}

	@After
	public void stopBackend() {
		// replies and images still on their way land in this test, not in the next one's set-up
		settle();
		Backend.stop();
		// and every window it opened is closed, so that nothing coming later lays one out in the next set-up;
		// dialogs are dismissed, so that a later dismiss finds them closed
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			dialog.dismiss();
		}
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			windows.removeView(windows.getRootView(name), true);
		}
	}

	/** Runs the main looper, its clock keeping pace, until the condition holds (HTTP replies arrive on other threads). */
	public static void waitFor(String what, BooleanSupplier condition) {
		// The deadline is 10 s of wall time, not looper time. Each pass idles 20 ms of looper
		// clock and sleeps 20 ms, so there are at most about 250 passes.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// idleFor also advances the paused looper's clock, so posted delays and countdowns
			// elapse as well as queued tasks.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			// The condition is checked once more before this assertion, so a reply that lands
			// right at the deadline still counts.
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				// The real sleep gives the HTTP threads time to finish and post their replies to
				// the main looper.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Lets pending HTTP calls finish and the main looper settle. */
	public static void settle() {
		// 15 rounds of a 20 ms idle plus a 20 ms sleep give about 300 ms of looper time and at
		// least 300 ms of real time. A reply slower than that is not waited for.
		for (int i = 0; i < 15; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// A final idle runs whatever is due now, without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Stores a session for the seed user as LoginActivity does after user/login. */
	public static Account loggedIn(String phone) {
		// byPhone gives null for an unknown phone, and the next lines then fail, so the phone must
		// belong to a seeded account.
		Account a = Backend.store().byPhone(phone);
		String token = Backend.store().login(a);
		// Each value is DES-encrypted and then Base64-encoded by save, and written under these
		// keys in the "drariren" preferences file.
		save("kUID_KEY", String.valueOf(a.uid));
		save("kUTOKEN_KEY", token);
		save("kPHONE_KEY", phone);
		PreferenceHelper.write(RuntimeEnvironment.getApplication(), "drariren", "ISLOGIN", true);
		return a;
	}

	private static void save(String key, String value) {
		// Uses the bytes of value in the platform charset.
		PreferenceHelper.write(RuntimeEnvironment.getApplication(), "drariren", key,
				Base64.encodeBytes(TMStringUtils.DES.encrypt(value.getBytes())));
	}

	public static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup takes the activity through create, start and resume and makes its window visible.
		// settle then lets its first requests come back before the caller inspects it.
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		settle();
		return c.get();
	}

	/** The home screen (MainActivity) on the given tab: 0 news, 1 earn, 2 me. */
	public static MainActivity tab(int page) {
		// The page extra chooses the tab MainActivity opens on.
		return start(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("page", page));
	}

	/** Taps a platform of the share sheet that ShareUtiles shows, once it shows. */
	public static void shareTo(String platform) {
		// The sheet shows asynchronously, so this waits until the latest dialog is showing.
		waitFor("the share sheet", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		GridView grid = (GridView) ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.gridview);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each cell is built fresh from the adapter, so it needs no layout. performItemClick
			// hands this view to the grid's listener, with i as both position and id.
			View item = grid.getAdapter().getView(i, null, grid);
			if (texts(item).contains(platform)) {
				grid.performItemClick(item, i, i);
				settle();
				return;
			}
		}
		throw new AssertionError("no " + platform + " in the share sheet");
	}

	/** The activity that the given one started last (null if none). */
	public static Intent next(Activity from) {
		// getNextStartedActivity consumes the intent it returns. Code that only wants to look uses
		// peekNextStartedActivity instead, as StartApp does.
		return shadowOf(from).getNextStartedActivity();
	}

	/** Starts the activity that the given one started, as Android would. */
	@SuppressWarnings("unchecked")
	public static Activity follow(Activity from) {
		Intent intent = next(from);
		assertTrue("no activity started from " + from.getClass().getSimpleName(), intent != null);
		try {
			// The class is loaded from the intent's component name, so the intent must name its
			// component explicitly.
			return start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		// A missing id fails with the view's resource name rather than a NullPointerException.
		assertTrue("no view " + a.getResources().getResourceEntryName(id), v != null);
		v.performClick();
		settle();
	}

	/**
	 * Sets the text without focus or key events, so only text-change listeners see it, and nothing
	 * is settled afterwards.
	 */
	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Every visible text of a view tree, in order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// Invisible or gone views are skipped together with all their children, and a TextView
		// with empty text adds nothing.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	public static String allText(Activity a) {
		// Joins the texts of the whole window with " | "; StartApp prints this line for each
		// screen.
		return String.join(" | ", texts(a.getWindow().getDecorView()));
	}
}
