/*
 * Checks messages and pushes: the me tab's unread count and message list, and push payloads
 * broadcast to the app's receiver, which become notifications whose content intents are read back.
 * push sends a JSON payload as the broadcast extra and settles, so the receiver has run before the
 * check. notified takes the first posted notification and cancels all, so each call sees only what
 * the push just before it posted, and null when it posted nothing. page reads the HTML a screen
 * last handed to its WebView.
 */
package com.drariren.me.news.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.drariren.me.news.AppTest;
import com.drariren.me.news.R;
import com.drariren.me.news.activity.AnswerMissionDetailActivity;
import com.drariren.me.news.activity.AnswerRedActivity;
import com.drariren.me.news.activity.AwardsActivity;
import com.drariren.me.news.activity.BountyRedActivity;
import com.drariren.me.news.activity.MainActivity;
import com.drariren.me.news.activity.MessageinfoActivity;
import com.drariren.me.news.activity.MissionDetailsActivity;
import com.drariren.me.news.activity.MissionRegisterActivity;
import com.drariren.me.news.activity.NoticeInfoActivity;
import com.drariren.me.news.activity.ScanCodeMissionActivity;
import com.drariren.me.news.activity.SeckillPackegeActivity;
import com.drariren.me.news.activity.WebMissionActivity;
import com.drariren.me.news.activity.WelcomeActivity;
import com.drariren.me.news.recever.TMAVBroadcastReceiver;
import com.drariren.me.news.stub.Account;
import com.drariren.me.news.widget.tmpull.PullToRefreshListView;

import org.junit.Test;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.robolectric.RuntimeEnvironment;

public class MessageTest extends AppTest {

	/**
	 * Reads .data from the last loadDataWithBaseURL call, which is null until the page loads, so
	 * callers wait for that call before reading.
	 */
	private static String page(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void messagesFromTheMeTabOpenAndGetRead() {
		Account me = loggedIn(PHONE);
		MainActivity main = tab(2);
		// The me tab fetches the unread count, which must reach 3 for this user.
		waitFor("unread count", () -> "3".equals(text(main, R.id.message_count)));
		main.findViewById(R.id.message_person).performClick();
		Activity list = follow(main);
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.notice_pull)).getRefreshableView();
		// The adapter is set only once the list loads, so the wait checks that it exists as well
		// as its count.
		waitFor("the messages", () -> rows.getAdapter() != null && rows.getAdapter().getCount() >= 3);
		assertTrue(allText(list), allText(list).contains("任务奖励已到账"));

		// Scans the adapter's Map items for the title; the loop has no bound, so that message must
		// be in the list.
		int notice = 0;
		while (!"欢迎使用".equals(((java.util.Map<?, ?>) rows.getAdapter().getItem(notice)).get("title"))) {
			notice++;
		}
		// The adapter binds the row itself, so the click carries the same view and position the
		// list would pass.
		View row = rows.getAdapter().getView(notice, null, rows);
		rows.performItemClick(row, notice, notice);
		// The started intent is checked, then the screen is started with that same intent so it
		// reads the same extras.
		Intent open = next(list);
		assertEquals(NoticeInfoActivity.class.getName(), open.getComponent().getClassName());
		Activity info = start(NoticeInfoActivity.class, open);
		waitFor("notice page", () -> shadowOf((WebView) info.findViewById(R.id.webview)).getLastLoadDataWithBaseURL() != null);
		assertTrue(page(info).contains("欢迎加入"));
		assertTrue("read on the stand-in", me.flags.contains("notice:1"));
	}

	/**
	 * The payload rides in the "com.avos.avoscloud.Data" extra under
	 * TMAVBroadcastReceiver.DRARIREN_RECEVER, and setPackage limits delivery to this app.
	 */
	private static void push(String json) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TMAVBroadcastReceiver.DRARIREN_RECEVER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName())
				.putExtra("com.avos.avoscloud.Data", json));
		settle();
	}

	/**
	 * cancelAll empties the manager so the next push's notification is again at index 0; the saved
	 * intent is the one the PendingIntent wraps.
	 */
	private static Intent notified() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (shadowOf(nm).getAllNotifications().isEmpty()) {
			return null;
		}
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		nm.cancelAll();
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	@Test
	public void pushedMessageOpensItsContent() {
		loggedIn(PHONE);
		push("{\"data\":{\"alert\":\"新消息\",\"push_type\":\"message\",\"ads_id\":3}}");
		Intent open = notified();
		assertEquals(MessageinfoActivity.class.getName(), open.getComponent().getClassName());
		Activity info = start(MessageinfoActivity.class, open);
		waitFor("message page", () -> shadowOf((WebView) info.findViewById(R.id.webview)).getLastLoadDataWithBaseURL() != null);
		assertTrue(page(info).contains("奖励已存入余额"));
	}

	@Test
	public void pushKindsAndTargets() {
		Account me = loggedIn(PHONE);
		Context app = RuntimeEnvironment.getApplication();
		// The device id is set so a push naming device-1 matches this device.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");

		push("{\"data\":{\"alert\":\"公告\",\"push_type\":\"notice\",\"ads_id\":2}}");
		// A notice push carries its id as the String extra mission_id.
		assertEquals("2", notified().getStringExtra("mission_id"));

		push("{\"data\":{\"alert\":\"抢红包\",\"push_type\":\"mission\",\"ads_type\":4,\"ads_id\":7}}");
		Intent seckill = notified();
		assertEquals(SeckillPackegeActivity.class.getName(), seckill.getComponent().getClassName());
		assertEquals(7L, seckill.getLongExtra("pid", 0));

		// The expected screen for each ads_type, indexed by type from 1 to 13; null entries, type
		// 4 among them, are skipped by the loop.
		Class<?>[] screens = {null, MissionDetailsActivity.class, AnswerRedActivity.class, MissionDetailsActivity.class, null,
				WelcomeActivity.class, AnswerMissionDetailActivity.class, WebMissionActivity.class, AwardsActivity.class,
				BountyRedActivity.class, null, MissionDetailsActivity.class, ScanCodeMissionActivity.class,
				MissionRegisterActivity.class};
		for (int type = 1; type < screens.length; type++) {
			if (screens[type] != null) {
				push("{\"data\":{\"alert\":\"任务\",\"push_type\":\"mission\",\"ads_type\":" + type + ",\"ads_id\":5}}");
				Intent task = notified();
				assertEquals(screens[type].getName(), task.getComponent().getClassName());
				// Every type passes missionId 5 except type 5, whose intent has none, so the
				// default 0 comes back.
				assertEquals(type == 5 ? 0L : 5L, task.getLongExtra("missionId", 0));
			}
		}

		// Addressed by userid and device_id; the second push changes only the userid, to 99, and
		// must post nothing.
		String forMe = "{\"data\":{\"alert\":\"给你\",\"push_type\":\"message\",\"ads_id\":3,\"userid\":\"" + me.uid
				+ "\",\"device_id\":\"device-1\"}}";
		push(forMe);
		assertTrue("a push for this user on this device shows", notified() != null);
		push(forMe.replace("\"" + me.uid + "\"", "\"99\""));
		assertTrue("a push for another user does not", notified() == null);

		// An empty alert posts no notification, even for a known message.
		push("{\"data\":{\"alert\":\"\",\"push_type\":\"message\",\"ads_id\":3}}");
		assertTrue("no alert, no notification", notified() == null);

		// A payload with no data but control and ratio is stored in the "drariren" preferences;
		// each read's default is the opposite of the expected value, so a missing write fails.
		push("{\"control\":true,\"ratio\":30}");
		assertTrue(PreferenceHelper.readBoolean(app, "drariren", "control", false));
		assertEquals(30, PreferenceHelper.readInt(app, "drariren", "ratio", 0));
		push("{\"control\":false}");
		assertFalse(PreferenceHelper.readBoolean(app, "drariren", "control", true));
	}
}
