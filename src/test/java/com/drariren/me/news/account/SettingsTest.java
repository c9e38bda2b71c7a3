/*
 * Reaches the settings screen as a user does, through the me tab of MainActivity, and checks each
 * of its rows. These are the version check against the Backend's published version data, cache
 * size and clearing on external storage, and feedback and business requests kept in the Backend's
 * data. The rest are the three web pages and logging out. Backend data is read or edited directly
 * as JSON, and dialog contents are read through ShadowAlertDialog.
 */
package com.drariren.me.news.account;

import static com.drariren.me.news.account.SignUpTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.drariren.me.news.AppTest;
import com.drariren.me.news.R;
import com.drariren.me.news.activity.AboutActivity;
import com.drariren.me.news.activity.MainActivity;
import com.drariren.me.news.activity.SettingActivity;
import com.drariren.me.news.config.Constans;
import com.drariren.me.news.stub.Account;
import com.drariren.me.news.stub.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The settings screen, opened from the me tab, and the screens it opens. */
public class SettingsTest extends AppTest {

	/** The me tab of a new MainActivity. */
	static MainActivity meTab() {
		MainActivity main = start(MainActivity.class);
		// MainActivity opens on its default tab, and rdb_person switches it to the me tab.
		click(main, R.id.rdb_person);
		return main;
	}

	static SettingActivity settings() {
		MainActivity main = meTab();
		click(main, R.id.set_person);
		// The cast holds only if set_person starts SettingActivity; any other screen fails here
		// with ClassCastException.
		return (SettingActivity) follow(main);
	}

	static String dialogText(int id) {
		// Reads only from the newest AlertDialog, so it is called once the wanted dialog has
		// shown.
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(id)).getText().toString();
	}

	@Test
	public void checkForANewVersionByHand() throws Exception {
		SettingActivity settings = settings();
		// The seeded version matches the app, so the label starts as up to date and the first
		// check answers with an ok-only dialog.
		assertEquals("已是最新版", text(settings, R.id.version));
		click(settings, R.id.check_more);
		waitFor("the answer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.ok));

		JSONObject published = Backend.store().data.getJSONObject("version").getJSONObject("android");
		// The JSON is edited under the store's lock because the Backend answers requests on other
		// threads that read the same data.
		synchronized (Backend.store()) {
			published.put("version", "1.1");
		}
		click(settings, R.id.check_more);
		// The wait looks for the download button, not just any dialog, because the earlier ok
		// dialog stays the latest until the new one shows.
		waitFor("the new version", () -> ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.download) != null);
		assertEquals("V1.1", dialogText(R.id.version));
		assertEquals(published.getString("size"), dialogText(R.id.app_size));
		assertEquals(published.getString("updatemsg"), dialogText(R.id.content_text));
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.download).performClick();
		// Download opens the published URL with ACTION_VIEW instead of fetching the file inside
		// the app.
		Intent download = next(settings);
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(published.getString("downurl"), download.getDataString());
	}

	@Test
	public void cacheSizeAndClearing() throws IOException {
		// A single 2048-byte file under the image cache path makes the size read 2.00KB.
		File image = new File(Environment.getExternalStorageDirectory(), Constans.IMAGE_CACHE_PATH + "/tuwen/1.jpg");
		image.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(image)) {
			out.write(new byte[2048]);
		}
		// 200 empty files add no bytes, but if measuring left each one open, the descriptor count
		// would grow by about 200.
		for (int i = 0; i < 200; i++) {
			new File(image.getParentFile(), i + ".tmp").createNewFile();
		}
		// /proc/self/fd lists this process's open descriptors on Linux; this count before opening
		// settings is the baseline.
		int open = new File("/proc/self/fd").list().length;
		SettingActivity settings = settings();
		assertEquals("2.00KB", text(settings, R.id.size_setting));
		// summing the sizes leaves no file open
		assertTrue(new File("/proc/self/fd").list().length - open < 100);
		click(settings, R.id.cache_more);
		assertFalse(image.exists());
		// After clearing, zero shows as "0KB", not "0.00KB".
		assertEquals("0KB", text(settings, R.id.size_setting));
	}

	@Test
	public void feedbackIsSent() throws Exception {
		Account a = loggedIn(PHONE);
		SettingActivity settings = settings();
		click(settings, R.id.feedback_more);
		Activity feedback = follow(settings);
		click(feedback, R.id.feedback);
		// An empty message is refused at once with a toast, and the screen stays open.
		assertEquals("请输入您的意见及建议！", toast());
		type(feedback, R.id.content_feedback, "希望增加夜间模式");
		click(feedback, R.id.feedback);
		waitFor("the feedback", feedback::isFinishing);
		JSONArray kept = Backend.store().data.getJSONArray("feedback");
		// There is exactly one entry, so the refused empty attempt sent nothing.
		assertEquals(1, kept.length());
		assertEquals("希望增加夜间模式", kept.getJSONObject(0).getString("content"));
		assertEquals(a.uid, kept.getJSONObject(0).getInt("uid"));
	}

	@Test
	public void aboutAgreementAndGuidePagesLoad() throws Exception {
		SettingActivity settings = settings();
		JSONObject pages = Backend.store().data.getJSONObject("pages");
		int[] rows = {R.id.aboutus_more, R.id.agreement_more, R.id.new_guide};
		int[] views = {R.id.webv, R.id.webv, R.id.webview};
		String[] titles = {"关于我们", "用户协议", "新手学堂"};
		// rows, views and titles are parallel arrays: the i-th row opens a page whose WebView has
		// the i-th id and whose title shows the i-th text.
		for (int i = 0; i < rows.length; i++) {
			click(settings, rows[i]);
			Activity page = follow(settings);
			String url = shadowOf((WebView) page.findViewById(views[i])).getLastLoadedUrl();
			// The URL must be the Backend's base followed by a path that is a key of the store's
			// pages object.
			assertTrue(url, url.startsWith(Backend.url()) && pages.has(url.substring(Backend.url().length())));
			assertEquals(titles[i], text(page, R.id.title));
			if (page instanceof AboutActivity) { // a link on the page opens in it, not in a browser
				WebView web = (WebView) page.findViewById(R.id.webv);
				// false from shouldOverrideUrlLoading means the WebView loads the URL itself.
				assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
			}
		}
	}

	@Test
	public void businessJoinIsSent() throws Exception {
		SettingActivity settings = settings();
		click(settings, R.id.business_join);
		Activity join = follow(settings);
		type(join, R.id.business_name, "城南书店");
		type(join, R.id.phone, "02088886666");
		type(join, R.id.cooperation, "新闻频道广告投放");
		click(join, R.id.submit);
		waitFor("the request", join::isFinishing);
		JSONObject kept = Backend.store().data.getJSONArray("businessjoin").getJSONObject(0);
		assertEquals("城南书店", kept.getString("name"));
		assertEquals("新闻频道广告投放", kept.getString("cooperation"));
	}

	@Test
	public void logOut() {
		Account a = loggedIn(PHONE);
		SettingActivity settings = settings();
		click(settings, R.id.exit_login);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Nothing is logged out until the dialog's queding button is clicked.
		confirm.getWindow().findViewById(R.id.queding).performClick();
		waitFor("logging out", settings::isFinishing);
		assertFalse(settings.isLogin());
		// The account's token in the Backend is emptied too, not only the local session.
		assertEquals("", a.token);

		// Settings starts MainActivity as it finishes. On the me tab, the logged-out layout then
		// shows in place of the user's layout.
		MainActivity main = (MainActivity) follow(settings);
		click(main, R.id.rdb_person);
		assertEquals(View.VISIBLE, main.findViewById(R.id.no_login_layout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.login_layout).getVisibility());
	}
}
