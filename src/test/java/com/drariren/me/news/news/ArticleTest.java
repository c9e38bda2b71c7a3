/*
 * Covers the article screen: opening it from the news list, likes, similar articles, jump URLs,
 * read points earned after reading time and scrolling, share rewards and the recommended task. It
 * relies on the NewsTest helpers: article() opens an article by news_id, news() reads the stored
 * article, and entries() lists point ledger notes by tag. Some tests change Backend.store() data
 * before the screen starts, because the screen reads that data when it loads.
 */
package com.drariren.me.news.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.drariren.me.news.R;
import com.drariren.me.news.activity.HotNewsDetailsActivity;
import com.drariren.me.news.activity.MainActivity;
import com.drariren.me.news.activity.MissionDetailsActivity;
import com.drariren.me.news.stub.Backend;
import com.drariren.me.news.stub.Ledger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

public class ArticleTest extends NewsTest {

	@Test
	public void newsRowOpensArticleAndLikeCounts() throws Exception {
		MainActivity main = newsTab();
		clickText(main, "城市公交新增三条线路");
		HotNewsDetailsActivity a = (HotNewsDetailsActivity) follow(main);
		waitFor("article", () -> allText(a).contains("小区加装电梯进展顺利"));
		// The body is loaded as HTML data with a base URL, not by URL, so the last
		// loadDataWithBaseURL call holds both the title and the text.
		String html = shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("城市公交新增三条线路") && html.contains("这是新华社的报道正文"));
		// Opening the article raises its stored view count, here to 138.
		assertEquals(138, news(2).getInt("count_view"));
		String all = allText(a);
		// The page lists a task with its unit price and related news with their views and date.
		assertTrue(all, all.contains("夏日饮品转发 | 任务单价：0.20元/次")
				&& all.contains("老旧小区改造开工 | 浏览:211 | 06-22") && !all.contains("浏览:137"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.ad_img).getVisibility());

		click(a, R.id.like_radiobtn);
		waitFor("like", () -> text(a, R.id.like_radiobtn).equals("1"));
		assertEquals(1, news(2).getInt("count_like"));
		// After one vote, neither like nor dislike takes clicks, so a user votes once per screen.
		assertFalse(a.findViewById(R.id.like_radiobtn).isClickable() || a.findViewById(R.id.sick_radiobtn).isClickable());

		clickText(a, "小区加装电梯进展顺利");
		// A similar article opens as a new HotNewsDetailsActivity with that article's news_id,
		// here 1.
		Intent similar = next(a);
		assertEquals(HotNewsDetailsActivity.class.getName(), similar.getComponent().getClassName());
		assertEquals(1, similar.getIntExtra("news_id", 0));
	}

	@Test
	public void jumpUrlArticleWithoutAdvertOrTask() throws Exception {
		loggedIn(PHONE);
		String page = Backend.url() + "article/index-article-aboutus.html";
		// With jump_url set, the web view loads that page by URL instead of HTML data.
		news(3).put("jump_url", page);
		// Without advert data, the ad image is expected GONE.
		Backend.store().data.getJSONObject("news").remove("advert");
		// The user is flagged task:101 through task:111, and with those flags the recommend layout
		// is expected GONE.
		for (int id = 101; id <= 111; id++) {
			user().flags.add("task:" + id);
		}
		HotNewsDetailsActivity a = article(3);
		assertEquals(page, shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals(View.GONE, a.findViewById(R.id.ad_img).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.recommend_ads_layout).getVisibility());
	}

	@Test
	public void readPointsAfterReadingTimeAndScrollOnce() throws Exception {
		loggedIn(PHONE);
		// buildActivity is used instead of article(), so this test holds the controller and can
		// pause the screen.
		ActivityController<HotNewsDetailsActivity> early = Robolectric.buildActivity(HotNewsDetailsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HotNewsDetailsActivity.class).putExtra("news_id", 4)).setup();
		settle();
		early.get().findViewById(R.id.scrollview).scrollTo(0, 10000);
		settle();
		// The article was scrolled to the end, but leaving before the reading time passed earns
		// nothing.
		early.pause();
		assertEquals(Collections.emptyList(), entries(Ledger.POINT, "read"));

		// A valid_times of 0 drops the reading-time condition, leaving only the scroll to the end.
		Backend.store().data.getJSONObject("news").put("valid_times", 0);
		HotNewsDetailsActivity a = article(4);
		settle();
		// Time alone earns no points; the scroll just below is what triggers them.
		assertEquals(Collections.emptyList(), entries(Ledger.POINT, "read"));
		a.findViewById(R.id.scrollview).scrollTo(0, 10000);
		waitFor("read points", () -> !entries(Ledger.POINT, "read").isEmpty());
		// The reward is 2 points, and the note names the article.
		assertEquals(Arrays.asList("2 阅读新闻：老旧小区改造开工"), entries(Ledger.POINT, "read"));

		HotNewsDetailsActivity again = article(4);
		again.findViewById(R.id.scrollview).scrollTo(0, 10000);
		// Reading the same article again only toasts that its points were already claimed; the
		// ledger keeps one entry.
		waitFor("toast", () -> "本文的阅读积分已领取".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, entries(Ledger.POINT, "read").size());
	}

	@Test
	public void shareIsCheckedThenReportedOnce() throws Exception {
		loggedIn(PHONE);
		HotNewsDetailsActivity a = article(2);
		click(a, R.id.qq_share);
		// A QQ share is first checked with the backend, then rewarded with 5 points.
		waitFor("reward", () -> !entries(Ledger.POINT, "share").isEmpty());
		assertEquals(Arrays.asList("5 分享到QQ好友：城市公交新增三条线路"), entries(Ledger.POINT, "share"));

		click(a, R.id.qq_share);
		// A second share still toasts 分享成功 (shared) but adds no ledger entry.
		waitFor("toast", () -> "分享成功！".equals(ShadowToast.getTextOfLatestToast()));
		settle();
		assertEquals(1, entries(Ledger.POINT, "share").size());

		user().token = "";
		// Resetting clears the earlier toast, so waitFor sees only the new one. With the token
		// cleared, the share is refused with 请先登录 (log in first).
		ShadowToast.reset();
		click(a, R.id.qq_share);
		waitFor("refusal", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void readPointsAfterLeavingBrieflyAndComingBack() throws Exception {
		loggedIn(PHONE);
		// valid_times is set to 2. After scrolling to the end, a pause and a resume, the read
		// points are still expected to arrive.
		Backend.store().data.getJSONObject("news").put("valid_times", 2);
		ActivityController<HotNewsDetailsActivity> c = Robolectric.buildActivity(HotNewsDetailsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HotNewsDetailsActivity.class).putExtra("news_id", 4)).setup();
		settle();
		c.get().findViewById(R.id.scrollview).scrollTo(0, 10000);
		c.pause();
		c.resume();
		waitFor("read points", () -> !entries(Ledger.POINT, "read").isEmpty());
	}

	@Test
	public void recommendedTaskOpensOnceTheArticleCame() {
		loggedIn(PHONE);
		Backend.stop(); // the article does not come
		HotNewsDetailsActivity early = start(HotNewsDetailsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HotNewsDetailsActivity.class).putExtra("news_id", 2));
		// The article never loaded, so the recommend button starts nothing.
		click(early, R.id.recommend_ads);
		assertNull(next(early));

		Backend.start();
		loggedIn(PHONE);
		HotNewsDetailsActivity a = article(2);
		click(a, R.id.recommend_ads);
		// Once the article has arrived, the same button opens MissionDetailsActivity.
		assertEquals(MissionDetailsActivity.class.getName(), next(a).getComponent().getClassName());
	}
}
