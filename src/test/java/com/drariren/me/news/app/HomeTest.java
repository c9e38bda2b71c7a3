/*
 * Drives the home screen, MainActivity, through the shared AppTest helpers (start, loggedIn,
 * waitFor, settle, click, texts, next). Tests that change the backend's seeded data do it while
 * holding the store's monitor, and do it before the screen starts. Reads of account fields later
 * in a test take the same lock. The static helpers find a fragment, or a channel's RecyclerView,
 * among the activity's fragments and read a TextView's text; LoginTest reuses fragment and text.
 * The tests cover the three tabs, news paging, the tab button's badge drawing, the version dialog
 * and the stored location.
 */
package com.drariren.me.news.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.drariren.me.news.AppTest;
import com.drariren.me.news.R;
import com.drariren.me.news.activity.MainActivity;
import com.drariren.me.news.fragment.HotNewsAppFragment;
import com.drariren.me.news.fragment.HotNewsDetaileFragment;
import com.drariren.me.news.fragment.MakeMoneyFragment;
import com.drariren.me.news.fragment.PersonFragment;
import com.drariren.me.news.stub.Account;
import com.drariren.me.news.stub.Backend;
import com.drariren.me.news.widget.custom.HomeRatioBt;
import com.drariren.me.news.widget.recyclerview.HeaderAndFooterRecyclerViewAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** The home screen: its three tabs, the version check and the location. */
public class HomeTest extends AppTest {

	/**
	 * Returns the first attached fragment that is an instance of type, so a subclass also matches.
	 * When none is found the test fails with an AssertionError naming the type, so the method
	 * never returns null.
	 */
	static <T extends Fragment> T fragment(Activity a, Class<T> type) {
		for (Fragment f : a.getFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/**
	 * Precondition: f has a view, and id names a TextView inside it; otherwise the cast or the
	 * null view throws. The text is turned into a String so that styled text still compares by its
	 * characters.
	 */
	static String text(Fragment f, int id) {
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}

	/** The news list of a channel (column type and its sort or site id). */
	/** Scrolls the list to its end until the condition holds, again if images coming in stopped it short of the end. */
	static void scrollToEndUntil(String what, RecyclerView list, BooleanSupplier condition) {
		// count is read once, before any scroll. A scroll is sent only while the list still holds
		// exactly count items and lies idle. Once a new page grows the list, no more scrolls are
		// sent and the wait only polls condition. If a scroll stopped short, the list stays idle
		// at count items, so the next poll scrolls again. Example: with 11 items it scrolls to
		// position 10; when the list reaches 21 items, scrolling stops.
		int count = list.getAdapter().getItemCount();
		waitFor(what, () -> {
			if (!condition.getAsBoolean() && list.getAdapter().getItemCount() == count
					&& list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
				list.smoothScrollToPosition(count - 1);
			}
			return condition.getAsBoolean();
		});
	}

	/**
	 * Matches on both colum_type and news_type, so the same id under different column types (site
	 * 1 and sort 1) picks different lists. Returns that fragment's hot_new_list, or throws an
	 * AssertionError when no fragment matches.
	 */
	static RecyclerView channel(Activity a, int type, int id) {
		for (Fragment f : a.getFragmentManager().getFragments()) {
			if (f instanceof HotNewsDetaileFragment && ((HotNewsDetaileFragment) f).colum_type == type
					&& ((HotNewsDetaileFragment) f).news_type == id) {
				return (RecyclerView) f.getView().findViewById(R.id.hot_new_list);
			}
		}
		throw new AssertionError("no channel " + type + "/" + id);
	}

	/** The window gets focus, as it does once the home screen shows: the first time this checks the version. */
	static void focus(MainActivity main) {
		// isFirst is a static field, so its value carries over between activities in the same
		// process. Setting it back to true makes the focus handler take its first-time branch, the
		// one that checks the version. settle then runs the work that the handler posted.
		ReflectionHelpers.setStaticField(MainActivity.class, "isFirst", true);
		main.onWindowFocusChanged(true);
		settle();
	}

	@Test
	public void tabsShowNewsIncomeAndUser() {
		loggedIn(PHONE);
		MainActivity main = start(MainActivity.class);

		// news: the user's channels (recommended, the site of the user's province, the default channels)
		View channels = main.findViewById(R.id.colums_group);
		// The channels arrive asynchronously, so the test waits for all seven before comparing;
		// comparing earlier would fail on a partial list.
		waitFor("channels", () -> texts(channels).size() == 7);
		assertEquals(Arrays.asList("推荐", "广东", "社会", "娱乐", "科技", "财经", "体育"), texts(channels));
		RecyclerView list = channel(main, HotNewsAppFragment.COLUM_TYPE_TUIJIAN, 0);
		// The count is that of the wrapping adapter, which also holds the banner row checked next
		// by its view type 1000.
		waitFor("news", () -> list.getAdapter().getItemCount() >= 11);
		assertEquals(1000, list.getAdapter().getItemViewType(0)); // the banner
		assertTrue(texts(list).contains("央行发布最新数据"));
		// the site's channel and a sort's channel list only their own news
		RecyclerView site = channel(main, HotNewsAppFragment.COLUM_TYPE_SITE, 1);
		waitFor("site news", () -> texts(site).contains("城市公交新增三条线路"));
		// The inner adapter counts only news rows, so the rows the wrapping adapter adds do not
		// change the expected 2 here or the 4 below.
		assertEquals(2, ((HeaderAndFooterRecyclerViewAdapter) site.getAdapter()).getInnerAdapter().getItemCount());
		RecyclerView society = channel(main, HotNewsAppFragment.COLUM_TYPE_OTHER, 1);
		waitFor("sort news", () -> ((HeaderAndFooterRecyclerViewAdapter) society.getAdapter()).getInnerAdapter().getItemCount() == 4);
		// load more: scrolled to the end, the next page follows
		scrollToEndUntil("page 2", list, () -> list.getAdapter().getItemCount() >= 21);

		// earn: the income figures
		click(main, R.id.rdb_found);
		MakeMoneyFragment earn = fragment(main, MakeMoneyFragment.class);
		// The income loads after the tab switch, so the test waits for it. The comparison is
		// exact, sign and two decimals included.
		waitFor("income", () -> text(earn, R.id.total_money).equals("+8.50"));
		assertEquals("+0.00", text(earn, R.id.today_money));
		// Switching tabs shows the chosen fragment and hides the one shown before, which the next
		// assertion checks on the news fragment.
		assertTrue(earn.isVisible());
		assertTrue(fragment(main, HotNewsAppFragment.class).isHidden());

		// me: the user
		click(main, R.id.rdb_person);
		PersonFragment me = fragment(main, PersonFragment.class);
		waitFor("user", () -> text(me, R.id.name).equals("新闻达人"));
		assertEquals("白银会员", text(me, R.id.vip_grade));
		assertEquals("收益比12%", text(me, R.id.price));
		assertTrue(earn.isHidden());
	}

	@Test
	public void tabButtonMadeWithAStyleDrawsItsBadge() {
		Activity main = start(MainActivity.class);
		// The test exercises the three-argument constructor with a default style attribute.
		// Calling layout before draw gives the view a 100 by 100 size, so the badge has bounds.
		// The test passes when drawing throws nothing.
		HomeRatioBt button = new HomeRatioBt(main, null, android.R.attr.radioButtonStyle);
		button.setCompoundDrawablesWithIntrinsicBounds(null, main.getResources().getDrawable(R.drawable.consult1), null, null);
		button.setShowTip(true);
		button.setTipNums(2);
		button.layout(0, 0, 100, 100);
		button.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void endReachedAgainWhileAPageLoadsAsksOnce() throws Exception {
		synchronized (Backend.store()) {
			// Appends copies of the first ten articles with ids 900 to 909 and distinct begin_time
			// values, so there are enough articles for a third page. Each copy is made through
			// toString, so the original objects are left unchanged. Precondition: the list already
			// holds at least ten articles.
			JSONArray articles = Backend.store().list("articles");
			for (int i = 0; i < 10; i++) {
				articles.put(new JSONObject(articles.getJSONObject(i).toString()).put("news_id", 900 + i)
						.put("begin_time", "2024-05-1" + i + " 08:00"));
			}
		}
		MainActivity main = start(MainActivity.class);
		RecyclerView list = channel(main, HotNewsAppFragment.COLUM_TYPE_TUIJIAN, 0);
		RecyclerView.Adapter<?> news = ((HeaderAndFooterRecyclerViewAdapter) list.getAdapter()).getInnerAdapter();
		// 11 rows is the first page on the inner adapter, which leaves out the banner.
		waitFor("news", () -> news.getItemCount() == 11);
		// the stand-in answers page 2 only once the lock is let go: meanwhile the end is reached again
		synchronized (Backend.store()) {
			list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
			// Advancing the main looper's clock by one second lets the smooth scroll finish, so
			// the end is detected while the page-2 request is blocked. Scrolling back 300 pixels
			// and to the end again reaches the end a second time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			list.scrollBy(0, -300);
			list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		// After the lock is released, page 2 arrives. settle lets any further request complete,
		// and the exact count of 21 shows that only one page of 10 was added; two requests would
		// have given 31.
		waitFor("page 2", () -> news.getItemCount() >= 21);
		settle();
		assertEquals(21, news.getItemCount());
		// the next end brings page 3
		scrollToEndUntil("page 3", list, () -> news.getItemCount() == 31);
	}

	@Test
	public void loggedOutMeTabOffersLogin() {
		// No loggedIn call here, so the me tab opens for a logged-out user.
		MainActivity main = start(MainActivity.class);
		click(main, R.id.rdb_person);
		PersonFragment me = fragment(main, PersonFragment.class);
		View noLogin = me.getView().findViewById(R.id.no_login_layout);
		waitFor("login prompt", () -> noLogin.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, me.getView().findViewById(R.id.login_layout).getVisibility());
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newerVersionIsOffered() throws Exception {
		synchronized (Backend.store()) {
			// Raising the served Android version to 1.1 makes the version check find a newer
			// version and show the update dialog.
			Backend.store().data.getJSONObject("version").getJSONObject("android").put("version", "1.1");
		}
		MainActivity main = start(MainActivity.class);
		focus(main);
		waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("V1.1", ((TextView) dialog.findViewById(R.id.version)).getText().toString());
		dialog.findViewById(R.id.download).performClick();
		// The download button starts a view of the download page, whose address is built from the
		// backend's url.
		assertEquals(Backend.url() + "download/index.html", next(main).getDataString());
	}

	@Test
	public void currentVersionThenLocationIsStored() {
		Account a = loggedIn("13900139000");
		// The simulated place is reset in finally, so it cannot leak into other tests when an
		// assertion fails.
		LocationClient.setSimulatedLocation("浙江省", "杭州市");
		try {
			MainActivity main = start(MainActivity.class);
			focus(main);
			// no update to offer: the location is asked for at once and stored
			waitFor("location stored", () -> !PreferenceHelper.readString(main, "drariren", "is_location", "").isEmpty());
			// With no update to offer, no dialog was ever shown, so the latest dialog is still
			// null.
			assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);
			synchronized (Backend.store()) {
				// The backend writes the account fields, so they are read under the store's lock.
				assertEquals("浙江省", a.province);
				assertEquals("杭州市", a.city);
			}
		} finally {
			LocationClient.setSimulatedLocation(null, null);
		}
	}

	@Test
	public void noLocationStoresNoPlace() {
		Account a = loggedIn("13900139000");
		// The province is captured before the screen starts, so the test can show afterwards that
		// a failed location left it unchanged.
		String province;
		synchronized (Backend.store()) {
			province = a.province;
		}
		MainActivity main = start(MainActivity.class);
		focus(main);
		// No simulated location is set in this test, so the location request fails and the app
		// reports the failure in a toast.
		waitFor("the failure told", () -> "定位失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", PreferenceHelper.readString(main, "drariren", "is_location", ""));
		synchronized (Backend.store()) {
			assertEquals(province, a.province);
		}
	}

	@Test
	public void locationWithoutACityStoresTheProvince() {
		Account a = loggedIn("13900139000");
		// An empty city still counts as a location; the province alone is stored in the
		// preferences and on the account.
		LocationClient.setSimulatedLocation("北京市", "");
		try {
			MainActivity main = start(MainActivity.class);
			focus(main);
			waitFor("location stored", () -> "北京市".equals(PreferenceHelper.readString(main, "drariren", "is_location", "")));
			synchronized (Backend.store()) {
				assertEquals("北京市", a.province);
				assertEquals("", a.city);
			}
		} finally {
			LocationClient.setSimulatedLocation(null, null);
		}
	}
}
