/*
 * Drives the ranking, invite and referral screens against the shared Backend store, which the paid
 * and fan helpers seed before each screen opens. Every read-modify-write of the store is made
 * inside synchronized (Backend.store()), the same monitor every helper here uses. Two tests stop
 * the backend to make a page or request fail, start it again, and then seed it again before the
 * retry. Invite rows are counted with rows, which leaves out the list's header views.
 */
package com.drariren.me.news.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drariren.me.news.R;
import com.drariren.me.news.activity.LoginActivity;
import com.drariren.me.news.activity.MainActivity;
import com.drariren.me.news.activity.MarketingActivity;
import com.drariren.me.news.activity.PopularizeActivity;
import com.drariren.me.news.activity.RankingActivity;
import com.drariren.me.news.activity.ShakeAndShakeActivity;
import com.drariren.me.news.activity.SinginActivity;
import com.drariren.me.news.stub.Account;
import com.drariren.me.news.stub.Backend;
import com.drariren.me.news.stub.Ledger;
import com.drariren.me.news.widget.tmpull.PullToRefreshBase;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;

import java.math.BigDecimal;

/** The earnings ranking (RankingActivity), invite friends (PopularizeActivity) and referrals (MarketingActivity). */
public class SocialTest extends DailyBase {

	/**
	 * Credits the account one money ledger entry tagged "task"; new BigDecimal keeps the string's
	 * scale, so "0.10" stays at two places.
	 */
	private static void paid(Account a, String money) {
		synchronized (Backend.store()) {
			Backend.store().ledger.add(a.uid, Ledger.MONEY, new BigDecimal(money), "task", "test");
		}
	}

	/**
	 * Makes an account invited by the given one, with a number built from the current account
	 * count: with 5 accounts it is "137" + 10000005 = 13710000005. Counting and creating under one
	 * lock keeps two calls from drawing the same number.
	 */
	private static Account fan(Account of, String name) {
		synchronized (Backend.store()) {
			Account f = Backend.store().create("137" + (10000000 + Backend.store().accounts().size()), "111111", name);
			f.invitedBy = of.uid;
			return f;
		}
	}

	/**
	 * The ListView's count includes its header views, so they are taken off: one header and 10
	 * items give 10.
	 */
	private static int rows(PullToRefreshBase<?> list) {
		ListView lv = (ListView) list.getRefreshableView();
		return lv.getCount() - lv.getHeaderViewsCount();
	}

	@Test
	public void rankingShowsTodayAndTheMonth() {
		// Two earners today, the user with 0.10 and another account with 2.00, so the day's total
		// shown is 2.10.
		paid(Backend.store().byPhone(PHONE), "0.10");
		paid(Backend.store().byPhone("13900139000"), "2.00");
		MainActivity main = earnTab();
		click(main, R.id.shouyi_btn);
		next(main); // the null intent the fragment starts after it (an NPE on a device, caught there)
		RankingActivity ranking = (RankingActivity) follow(main);
		assertEquals("今日收益 2.10元", text(ranking, R.id.content1));
		assertTrue(allText(ranking), allText(ranking).contains("阅读小白 | 2.00元"));

		// The today tab lists both earners, the larger 2.00 before the user's 0.10.
		click(ranking, R.id.today_ranking);
		assertTrue(allText(ranking), allText(ranking).contains("阅读小白 | 2.00元 | 新闻达人 | 0.10元"));
	}

	/** The user (logged in) with 12 fans, one of whom has a fan. */
	private static Account withFans() {
		Account a = loggedIn(PHONE);
		// Only the first fan earns (1.00), and only that fan gets a fan of its own (5.00); with
		// the 11 others the first level counts 12.
		Account first = fan(a, "好友0");
		paid(first, "1.00");
		for (int i = 1; i < 12; i++) {
			fan(a, "好友" + i);
		}
		paid(fan(first, "好友的好友"), "5.00");
		return a;
	}

	@Test
	public void invitesListFriendsOnTwoTabsAndShareTheCode() throws Exception {
		Account a = withFans();
		synchronized (Backend.store()) {
			Backend.store().config().remove("interface"); // the reply carries no WeChat app id
		}
		// Grid position 5 of the earn tab opens the invite screen.
		PopularizeActivity invite = (PopularizeActivity) openGrid(earnTab(), 5);
		assertEquals("邀请好友总计：12人", text(invite, R.id.invite_count));
		assertEquals("我的邀请码：" + a.shareCode, text(invite, R.id.invitation_code));
		assertEquals("一级粉丝(12)", text(invite, R.id.stair_fans_rb));
		assertEquals("二级粉丝(1)", text(invite, R.id.second_fans_rb));
		// Worked through: 10% of 1.00 is 10 fen, 2% of 5.00 is 10 fen, 10 + 10 = 20.
		waitFor("the points", () -> "20".equals(text(invite, R.id.money))); // 10% of 1.00 and 2% of 5.00, in fen
		PullToRefreshBase<?> list = (PullToRefreshBase<?>) invite.findViewById(R.id.listView);
		// The first page holds 10 of the 12 first-level fans; the other 2 must come with the next
		// page.
		assertEquals(10, rows(list));
		// the network is lost: the next page fails, and the pull after it asks for that page again
		Backend.stop();
		pull(list, true);
		waitFor("the failure", () -> "连接失败，请检查网络或重试!".equals(toast()));
		Backend.start();
		// The restarted backend is seeded again, and a takes the returned account so the share
		// code below matches it.
		a = withFans();
		pull(list, true);
		// The retried page adds the last 2 rows, 10 + 2 = 12, so the failed page was asked for
		// again rather than skipped.
		assertEquals(12, rows(list));
		click(invite, R.id.second_fans_rb);
		// The second-level tab lists only the fan's fan; its 10 is 2% of 5.00 in fen.
		assertEquals(1, rows(list));
		assertTrue(allText(invite), allText(invite).contains("好友的好友 | 10"));

		// The copy button and the QR code must both give this link, built from the backend address
		// and the share code.
		String url = Backend.url() + "invite/index.html?code=" + a.shareCode;
		click(invite, R.id.url_share);
		assertEquals(url, copyLink());

		// face to face: the QR code of the same link
		click(invite, R.id.face_share);
		// The bitmap comes straight from the dialog's image view; its ARGB pixels are copied out
		// for the reader.
		Bitmap code = ((BitmapDrawable) ((ImageView) dialog().findViewById(R.id.code_img)).getDrawable()).getBitmap();
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		// Only fully transparent pixels (value 0) are replaced; every other colour is kept as
		// drawn.
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = pixels[i] == 0 ? 0xffffffff : pixels[i]; // transparent reads as white paper
		}
		// HybridBinarizer turns the luminance into black and white and QRCodeReader decodes it;
		// the text must equal the copied link.
		assertEquals(url, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText());
	}

	@Test
	public void referralsListTheUsersAdvertisers() throws Exception {
		loggedIn(PHONE);
		synchronized (Backend.store()) {
			Backend.store().config().remove("interface"); // the reply carries no WeChat app id
		}
		MarketingActivity market = (MarketingActivity) openGrid(earnTab(), 6);
		// Two advertisers are counted, and the money below is their sum, 50.00 + 12.00 = 62.00.
		assertEquals("邀请广告主总计：2", text(market, R.id.invite_count));
		waitFor("the money", () -> "62.00".equals(text(market, R.id.money)));
		String all = allText(market);
		assertTrue(all, all.contains("深圳示例科技有限公司 | 50.00 | 广州样板餐饮连锁 | 12.00"));
		assertTrue(all, !all.contains("北京演示教育中心"));

		click(market, R.id.url_share);
		assertEquals(Backend.url() + "market/index.html?code=" + Backend.store().byPhone(PHONE).shareCode, copyLink());

		// a refresh brings a new link, and the next share shares it
		synchronized (Backend.store()) {
			// The share url changes in the stored daily data; the screen only sees it after the
			// pull below refreshes, and it appends the share code to the new url.
			Backend.store().data.getJSONObject("daily").getJSONObject("market_share").put("url", Backend.url() + "market/new.html?code=");
		}
		pull((PullToRefreshBase<?>) market.findViewById(R.id.refresh_scrollview), false);
		click(market, R.id.url_share);
		assertEquals(Backend.url() + "market/new.html?code=" + Backend.store().byPhone(PHONE).shareCode, copyLink());
	}

	@Test
	public void aLapsedSessionAsksToLogIn() {
		Account a = loggedIn(PHONE);
		synchronized (Backend.store()) {
			Backend.store().login(a); // logged in elsewhere: the stored token no longer works
		}
		// Started directly, the screen's request carries the superseded token, and the reply
		// brings up the login dialog.
		PopularizeActivity invite = start(PopularizeActivity.class);
		assertEquals("登录", ((TextView) dialog().findViewById(R.id.login)).getText().toString());
		tap(dialog(), R.id.login);
		// Tapping login starts LoginActivity while the invite screen stays, so its share buttons
		// can still be tried with no link loaded.
		assertEquals(LoginActivity.class.getName(), next(invite).getComponent().getClassName());
		// no link came: face to face shows the code dialog without a code
		click(invite, R.id.face_share);
		assertNull(((BitmapDrawable) ((ImageView) dialog().findViewById(R.id.code_img)).getDrawable()).getBitmap());
		// and copying the link from the share sheet copies nothing
		click(invite, R.id.url_share);
		shareTo("复制链接");
		assertFalse(((ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());

		// signing in says so, and the calendar still opens
		ShakeAndShakeActivity shake = start(ShakeAndShakeActivity.class);
		click(shake, R.id.singin_btn);
		// The activity finishes after its animation, and only then are the toast and the started
		// intent checked.
		waitFor("the sign-in animation", shake::isFinishing);
		assertEquals("请登录后操作！", toast());
		// Even without a session the sign-in calendar screen is started.
		assertEquals(SinginActivity.class.getName(), next(shake).getComponent().getClassName());
	}
}
