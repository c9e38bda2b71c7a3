/*
 * Checks the tasks whose pages are web views: the prize task's detail screen, its join and rule
 * pages and its paid share; what a missing login or an ended activity blocks; and the URL
 * WebMissionActivity loads for each ads_type. Robolectric's WebView only records what it was asked
 * to load. The helpers therefore read that URL, unpack the JSON in its x parameter, and fetch the
 * page from the backend over HTTP.
 */
package com.drariren.me.news.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.drariren.me.news.AppTest;
import com.drariren.me.news.R;
import com.drariren.me.news.activity.AwardsActivity;
import com.drariren.me.news.activity.CustomWebViewActivity;
import com.drariren.me.news.activity.WebMissionActivity;
import com.drariren.me.news.stub.Account;
import com.drariren.me.news.stub.Backend;
import com.drariren.me.news.utils.Base64;
import com.drariren.me.news.utils.TMStringUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class WebTaskTest extends AppTest {

	static String loaded(Activity a, int webViewId) {
		return shadowOf((WebView) a.findViewById(webViewId)).getLastLoadedUrl();
	}

	/** The JSON a web task URL carries in its x parameter (URL-encoded Base64 of DES). */
	static JSONObject x(String url) throws Exception {
		// Takes everything after the first "?x=", so x must be the last parameter; for example,
		// ...?x=abc%2B gives abc+ after URL decoding, which restores the + that Base64 text can
		// contain.
		String x = URLDecoder.decode(url.substring(url.indexOf("?x=") + 3), "utf-8");
		// Undoes the packing in reverse order: Base64 to bytes, DES to text, then JSON.
		return new JSONObject(TMStringUtils.DES.decrypt(Base64.decode(x)));
	}

	static String get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// The status is checked first, so a page the backend does not serve fails here rather than
		// returning an error body.
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Starts WebMissionActivity directly with the extras its callers pass: missionId, ads_type and
	 * url, where url may be null.
	 */
	static WebMissionActivity webTask(int type, long missionId, String url) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WebMissionActivity.class);
		i.putExtra("missionId", missionId).putExtra("ads_type", type).putExtra("url", url);
		return start(WebMissionActivity.class, i);
	}

	@Test
	public void prizeTaskOpensItsActivityAndRulePages() throws Exception {
		Account a = loggedIn(PHONE);
		Activity awards = TaskListTest.openTask(107);
		assertTrue(awards instanceof AwardsActivity);
		waitFor("detail", () -> text(awards, R.id.activity_price).equals("活动单价：0.80元"));
		assertEquals("示例广告主", text(awards, R.id.name));
		assertEquals("有效期：2024-06-01-2099-12-31", text(awards, R.id.validity_time));

		click(awards, R.id.participation);
		Activity join = follow(awards);
		assertTrue(join instanceof WebMissionActivity);
		assertEquals("有奖活动", text(join, R.id.title));
		assertEquals(Backend.url() + "ads/activity/107.html", loaded(join, R.id.webView));
		assertTrue(get(loaded(join, R.id.webView)).contains("报名参与，赢取大奖"));

		click(awards, R.id.activity_rule);
		Activity rule = follow(awards);
		assertTrue(rule instanceof CustomWebViewActivity);
		assertEquals("活动规则", text(rule, R.id.title));
		// The rule is handed to the WebView as HTML data with a base URL, not loaded from a URL.
		assertEquals("<p>活动期间报名即可参与抽奖。</p>",
				shadowOf((WebView) rule.findViewById(R.id.webv)).getLastLoadDataWithBaseURL().data);

		// its share is reported and paid once
		java.math.BigDecimal before = ShareTaskTest.money(a);
		click(awards, R.id.share);
		shareTo("QQ好友");
		waitFor("share paid", () -> shadowOf(awards).getResultCode() == 100);
		// 1.30 is the task's 0.80 plus the 0.50 of the first-share new-user task, as in
		// ShareTaskTest.
		assertEquals("0.80 and the first share's new-user task", before.add(new java.math.BigDecimal("1.30")), ShareTaskTest.money(a));
	}

	@Test
	public void prizeTaskNeedsALoginAndARunningActivity() throws Exception {
		Activity awards = TaskListTest.openTask(107);
		// Without a login, the detail screen toasts a login request and joining starts no screen.
		waitFor("detail", () -> "请登录".equals(ShadowToast.getTextOfLatestToast()));
		click(awards, R.id.participation);
		assertEquals(null, next(awards));

		synchronized (Backend.store()) {
			// The task is ended before logging in and reopening it, so both the join and share
			// buttons must come up disabled.
			Backend.store().find("tasks", "ads_id", "107").put("is_on", 0);
		}
		loggedIn(PHONE);
		Activity ended = TaskListTest.openTask(107);
		waitFor("ended", () -> "活动已结束！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ended.findViewById(R.id.participation).isEnabled());
		assertFalse(ended.findViewById(R.id.share).isEnabled());
	}

	@Test
	public void webTasksLoadTheUrlTheirCodeBuilds() throws Exception {
		Account a = loggedIn(PHONE);
		// questionnaire (type 7), opened from its row
		Activity survey = TaskListTest.openTask(106);
		assertEquals("问卷调查", text(survey, R.id.title));
		String url = loaded(survey, R.id.webView);
		assertTrue(url.startsWith(Backend.url() + "ads/survey?x="));
		assertEquals(106, x(url).getLong("ads_id"));
		assertEquals(String.valueOf(a.uid), x(url).getString("uid"));
		assertTrue(get(url).contains("您对本产品满意吗"));

		// red-packet quiz page (type 2): adsid, uid and token
		url = loaded(webTask(2, 102, null), R.id.webView);
		assertTrue(url.startsWith(Backend.url() + "ads/taskaction?x="));
		// Type 2 packs adsid, with no underscore, together with the login token.
		assertEquals(102, x(url).getLong("adsid"));
		assertEquals(a.token, x(url).getString("token"));

		// sign-up task (type 13) as MissionRegisterActivity opens it: the given URL
		assertEquals(Backend.url() + "download/index.html",
				loaded(webTask(13, 0, Backend.url() + "download/index.html"), R.id.webView));
		// any other type: a blank page
		assertEquals("about:blank", loaded(webTask(0, 106, null), R.id.webView));
	}
}
