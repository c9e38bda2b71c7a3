/*
 * Checks the preview screen, which is reached two ways. From the settings guide entry it loads a
 * fixed page under Backend.url() and hides its share button. From an article's advert image it
 * loads that advert's page and can share it. Both tests log in first, then follow the intent that
 * the tapped screen started to get the PreviewActivity.
 */
package com.drariren.me.news.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.drariren.me.news.R;
import com.drariren.me.news.activity.HotNewsDetailsActivity;
import com.drariren.me.news.activity.PreviewActivity;
import com.drariren.me.news.activity.SettingActivity;
import com.drariren.me.news.stub.Backend;
import com.drariren.me.news.stub.Ledger;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

public class PreviewTest extends NewsTest {

	@Test
	public void guideOpensWithoutShare() {
		loggedIn(PHONE);
		SettingActivity settings = start(SettingActivity.class);
		click(settings, R.id.new_guide);
		PreviewActivity p = (PreviewActivity) follow(settings);
		assertEquals("新手学堂", text(p, R.id.title));
		assertEquals(Backend.url() + "article-index-article-gongnue.html",
				shadowOf((WebView) p.findViewById(R.id.webview)).getLastLoadedUrl());
		// The test asserts INVISIBLE, not GONE, so a layout that removes the button would fail
		// here.
		assertEquals(View.INVISIBLE, p.findViewById(R.id.share).getVisibility());
	}

	@Test
	public void advertPageLoadsAndShares() {
		loggedIn(PHONE);
		HotNewsDetailsActivity a = article(2);
		a.findViewById(R.id.ad_img).performClick();
		PreviewActivity p = (PreviewActivity) follow(a);
		assertEquals("夏日饮品转发", text(p, R.id.title));
		assertEquals(Backend.url() + "ads/preview/101.html", shadowOf((WebView) p.findViewById(R.id.webview)).getLastLoadedUrl());
		click(p, R.id.share);
		shareTo("QQ好友");
		// The success toast is polled for because the share answers later. settle() then runs
		// before the ledger is read, so the empty list is checked only after pending work has had
		// its turn.
		waitFor("shared", () -> "分享成功！".equals(ShadowToast.getTextOfLatestToast()));
		settle();
		// the page's share has no callback: nothing is reported
		assertEquals(Collections.emptyList(), entries(Ledger.POINT, "share"));
	}
}
