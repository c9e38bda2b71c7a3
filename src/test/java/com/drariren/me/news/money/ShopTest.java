/*
 * Drives the shop, the goods page and the charity page through Robolectric, checking which URLs
 * their web views load and which screens they open. Each test starts from the shared MoneyScreens
 * helpers (loggedIn, start, click, open, opened). It then reaches into the WebView shadow to call
 * the page's WebViewClient or its JavaScript bridge directly, acting in place of the loaded page.
 * Every asserted URL is built on Backend.url(), and pages opened for a logged-in user are expected
 * to carry an "?encrypt=" query.
 */
package com.drariren.me.news.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.drariren.me.news.R;
import com.drariren.me.news.activity.BalanceActivity;
import com.drariren.me.news.activity.BenefitWebActivity;
import com.drariren.me.news.activity.IndianaActivity;
import com.drariren.me.news.activity.MainActivity;
import com.drariren.me.news.activity.PurchaseActivity;
import com.drariren.me.news.js.HotScript;
import com.drariren.me.news.stub.Backend;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class ShopTest extends MoneyScreens {

	@Test
	public void goodsOfTheShopOpenInAPageThatTurnsToLandscape() {
		loggedIn(PHONE);
		BalanceActivity balance = start(BalanceActivity.class);
		click(balance, R.id.indiana);
		PurchaseActivity shop = open(balance, PurchaseActivity.class);
		WebView web = shop.findViewById(R.id.webview);
		// Only the prefix is compared because the encrypt value is produced by the app and is not
		// fixed in the test.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(Backend.url() + "?encrypt="));
		String goods = Backend.url() + "detail-id-7.html";
		// A true return means the shop's client takes over the goods link instead of letting the
		// web view load it. The link must then reach IndianaActivity with the encrypt query
		// appended, e.g. base + "detail-id-7.html?encrypt=…".
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, goods));
		Intent intent = opened(shop, IndianaActivity.class);
		assertTrue(intent.getStringExtra("url").startsWith(goods + "?encrypt="));

		// A controller is kept rather than a started activity, so the same page can later receive
		// a configuration change.
		ActivityController<IndianaActivity> c = controller(IndianaActivity.class, intent);
		IndianaActivity page = c.get();
		WebView pageWeb = page.findViewById(R.id.webview);
		assertEquals(intent.getStringExtra("url"), shadowOf(pageWeb).getLastLoadedUrl());
		View turn = page.findViewById(R.id.share_title);
		shadowOf(pageWeb).performSuccessfulPageLoadClientCallbacks(); // the client hears of later loads
		// The lottery buyer page is expected to show share_title as a screen-turn button. A goods
		// page hides it again, as checked at the end.
		pageWeb.loadUrl(Backend.url() + "lottery/buyer-id-7.html");
		settle();
		assertEquals(View.VISIBLE, turn.getVisibility());
		// The first tap requests landscape and relabels the button 竖屏 (portrait). The label names
		// the orientation that the next tap switches to.
		click(page, R.id.share_title);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
		assertEquals("竖屏", text(page, R.id.share_title));
		Configuration land = new Configuration(page.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Robolectric does not apply a requested orientation by itself, so the landscape
		// configuration is pushed in before the second tap. The test keeps using the same page and
		// views afterwards, so the activity is expected to handle the change without being
		// recreated.
		c.configurationChange(land);
		click(page, R.id.share_title);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
		assertEquals("横屏", text(page, R.id.share_title));
		pageWeb.loadUrl(goods);
		settle();
		// Hidden with GONE rather than INVISIBLE, so the button also gives up its space.
		assertEquals(View.GONE, turn.getVisibility());
	}

	@Test
	public void goodsAskALoggedOutUserToLogIn() {
		// loggedIn is not called, so the shop runs for a logged-out user.
		PurchaseActivity shop = start(PurchaseActivity.class);
		WebView web = shop.findViewById(R.id.webview);
		// A list page stays inside the web view (false), while the my/goods page is intercepted
		// (true).
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Backend.url() + "list-2.html"));
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Backend.url() + "my/goods.html"));
		// The intercepted link starts no screen and instead shows a dialog whose button reads 登录
		// (log in).
		assertNull(next(shop));
		assertEquals("登录", ((TextView) dialog().findViewById(R.id.login)).getText().toString());
	}

	@Test
	public void charityPageSharesWhatThePageTells() {
		loggedIn(PHONE);
		MainActivity main = tab(1);
		tapRow((GridView) main.findViewById(R.id.gridview), 6); // 公益基金
		BenefitWebActivity charity = open(main, BenefitWebActivity.class);
		WebView web = charity.findViewById(R.id.webview);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(Backend.url() + "donation/?encrypt="));
		View shareBar = charity.findViewById(R.id.share_layout);
		// The share bar starts hidden. Only a donate link passing through the client shows it, and
		// the return value of that call is not checked.
		assertEquals(View.GONE, shareBar.getVisibility());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Backend.url() + "donation/donate-1.html");
		assertEquals(View.VISIBLE, shareBar.getVisibility());

		click(charity, R.id.share);
		// Tapping share does not build the share content in the app. It asks the page by loading a
		// javascript: URL, and the page answers through the "andriod" bridge.
		assertEquals("javascript:getshareinfoAndriod()", shadowOf(web).getLastLoadedUrl());
		// what the page's getshareinfoAndriod() hands to the bridge
		((HotScript) shadowOf(web).getJavascriptInterface("andriod")).gotoinfo("{\"shareTitle\":\"为山区儿童捐一本书\","
				+ "\"shareMsg\":\"一起来做公益吧\",\"shareImg\":\"\",\"shareUrl\":\"" + Backend.url()
				+ "donation/donate-1.html\",\"interface\":{\"app_id\":\"wx0000000000demo\"}}");
		// settle runs the main looper, so whatever the bridge call posted has happened before the
		// share dialog and its platform grid are checked.
		settle();
		assertTrue(dialog().isShowing());
		assertTrue(dialog().findViewById(R.id.gridview) instanceof GridView);

		// On this page share_title does not turn the screen; it opens the donation record as
		// another BenefitWebActivity flagged with isRecord.
		click(charity, R.id.share_title);
		Intent record = opened(charity, BenefitWebActivity.class);
		assertEquals(Backend.url() + "donation/record.html", record.getStringExtra("url"));
		assertTrue(record.getBooleanExtra("isRecord", false));
	}
}
