/*
 * Drives the article screen's share buttons through simulated platform and WeChat outcomes, then
 * checks which shares are rewarded. Only completed shares add a "5 分享到..." line under "share" in
 * the point ledger. Platform.setSimulatedOutcome and WXAPIFactory.setSimulatedErrCode are static,
 * so a value set in one test would carry into the next. resetStandIns puts both back to success
 * after every test.
 */
package com.drariren.me.news.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.Gravity;
import android.widget.GridView;

import com.drariren.me.news.R;
import com.drariren.me.news.activity.HotNewsDetailsActivity;
import com.drariren.me.news.stub.Ledger;
import com.drariren.me.news.utils.ShareUtiles;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import cn.sharesdk.framework.Platform;

public class ShareTest extends NewsTest {

	/**
	 * This runs after each test, whether it passed or failed, so an error or cancel outcome cannot
	 * leak into later tests.
	 */
	@After
	public void resetStandIns() {
		Platform.setSimulatedOutcome(Platform.OUTCOME_COMPLETE);
		WXAPIFactory.setSimulatedErrCode(BaseResp.ErrCode.ERR_OK);
	}

	@Test
	public void wechatAnswerReachesTheArticle() {
		loggedIn(PHONE);
		HotNewsDetailsActivity a = article(2);
		// The error code is set before the click, so the WeChat answer that wechatAnswers delivers
		// carries a user cancel: it shows 取消分享 and records nothing.
		WXAPIFactory.setSimulatedErrCode(BaseResp.ErrCode.ERR_USER_CANCEL);
		click(a, R.id.wechat_share);
		wechatAnswers(a);
		assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
		settle();
		assertEquals(Collections.emptyList(), entries(Ledger.POINT, "share"));

		// a similar article's screen builds its own sharer; the answer still goes to the one that shared
		clickText(a, "小区加装电梯进展顺利");
		// Opening and finishing a similar article creates a second sharer. The moments share made
		// afterwards must still be rewarded with the first article's title, and the screen that
		// wechatAnswers returns must be finishing.
		follow(a).finish();
		WXAPIFactory.setSimulatedErrCode(BaseResp.ErrCode.ERR_OK);
		click(a, R.id.wechatmoments_share);
		assertTrue(wechatAnswers(a).isFinishing());
		waitFor("reward", () -> !entries(Ledger.POINT, "share").isEmpty());
		assertEquals(Arrays.asList("5 分享到朋友圈：城市公交新增三条线路"), entries(Ledger.POINT, "share"));
	}

	@Test
	public void shareDialogReachesQzoneAndWeibo() {
		loggedIn(PHONE);
		HotNewsDetailsActivity a = article(1);
		click(a, R.id.share_title);
		shareTo("QQ空间");
		HotNewsDetailsActivity b = article(5);
		click(b, R.id.more_share);
		shareTo("新浪微博");
		HotNewsDetailsActivity c = article(8);
		click(c, R.id.more_share);
		shareTo("微信好友");
		wechatAnswers(c);
		// The three rewards arrive asynchronously, so the test waits for the count to reach 3. The
		// expected list is the reverse of the order the shares were made: article 8's WeChat share
		// comes first, then 5, then 1.
		waitFor("rewards", () -> entries(Ledger.POINT, "share").size() == 3);
		assertEquals(Arrays.asList("5 分享到微信好友：国产新款手机发布", "5 分享到新浪微博：暑期档电影票房创新高",
				"5 分享到QQ空间：小区加装电梯进展顺利"), entries(Ledger.POINT, "share"));
	}

	@Test
	public void shareSheetShowsTheCurrentPlatforms() {
		loggedIn(PHONE);
		HotNewsDetailsActivity a = article(1);
		// The sharer is built directly on the article with null as its second argument. The hot
		// dialog is shown and dismissed first, so the dialog checked below is the second one,
		// shown after QQ zone was switched off.
		ShareUtiles share = new ShareUtiles(a, null);
		share.showHotShareDialog();
		ShadowDialog.getLatestDialog().dismiss();
		// then the bottom sheet, without QQ zone
		share.setShowQQSpace(false);
		share.showShareDialog();
		Dialog sheet = ShadowDialog.getLatestDialog();
		// The window's BOTTOM gravity is what marks this dialog as the bottom sheet. Each grid
		// cell is then built from the adapter and its texts are searched for QQ空间.
		assertEquals(Gravity.BOTTOM, sheet.getWindow().getAttributes().gravity);
		GridView grid = (GridView) sheet.getWindow().findViewById(R.id.gridview);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			assertFalse(texts(grid.getAdapter().getView(i, null, grid)).contains("QQ空间"));
		}
	}

	@Test
	public void failedOrCancelledShareIsNotReported() {
		loggedIn(PHONE);
		HotNewsDetailsActivity a = article(2);
		// Error and cancel each show their own toast, and each is waited for because the platform
		// answers later. Neither outcome may reach the ledger.
		Platform.setSimulatedOutcome(Platform.OUTCOME_ERROR);
		click(a, R.id.qq_share);
		waitFor("failure", () -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
		Platform.setSimulatedOutcome(Platform.OUTCOME_CANCEL);
		click(a, R.id.qq_share);
		waitFor("cancel", () -> "分享取消！".equals(ShadowToast.getTextOfLatestToast()));
		settle();
		assertEquals(Collections.emptyList(), entries(Ledger.POINT, "share"));
	}
}
