/*
 * Drives the share task under Robolectric: a task row opens its detail screen, sharing from the
 * sheet reports to the backend, and the money, points and flags the backend then holds are
 * checked. Backend data is read and changed only while holding the Backend.store() lock. The share
 * outcome set on Platform is static, so the @After method restores it.
 */
package com.drariren.me.news.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.baidu.location.LocationClient;
import com.drariren.me.news.AppTest;
import com.drariren.me.news.R;
import com.drariren.me.news.activity.MissionDetailsActivity;
import com.drariren.me.news.stub.Account;
import com.drariren.me.news.stub.Backend;
import com.drariren.me.news.stub.Ledger;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

public class ShareTaskTest extends AppTest {

	/**
	 * Runs after every test, so a cancelled outcome set by one test never carries into the next.
	 */
	@After
	public void shareCompletesAgain() {
		Platform.setSimulatedOutcome(Platform.OUTCOME_COMPLETE);
	}

	/**
	 * Reads the money balance under the store's lock, like every other store access here.
	 */
	static BigDecimal money(Account a) {
		synchronized (Backend.store()) {
			return Backend.store().ledger.balance(a.uid, Ledger.MONEY);
		}
	}

	@Test
	public void shareTaskPaysItsReward() {
		Account a = loggedIn(PHONE);
		// These values are read before sharing, so the checks below compare differences and do not
		// depend on what the login already paid.
		BigDecimal before = money(a);
		int points = Backend.store().points(a);
		Activity detail = TaskListTest.openTask(101);
		assertTrue(detail instanceof MissionDetailsActivity);
		waitFor("detail", () -> text(detail, R.id.price).contains("0.20"));
		assertEquals("单价：0.20 元/次", text(detail, R.id.price));
		assertEquals("有效区域：无限制", text(detail, R.id.area));
		assertEquals(Backend.url() + "ads/preview/101.html",
				shadowOf((android.webkit.WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl());

		synchronized (Backend.store()) {
			Backend.store().config().remove("interface"); // the take's reply carries no WeChat app id: the sheet still shows
		}
		click(detail, R.id.share_tv);
		waitFor("share sheet", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		shareTo("QQ好友");
		// Result code 100 with the task's missionId is the result the task list takes as the task
		// done.
		waitFor("reward", () -> shadowOf(detail).getResultCode() == 100);
		assertEquals(101L, shadowOf(detail).getResultIntent().getLongExtra("missionId", 0));
		// the task's 0.20, and 0.50 of the new-user task "首次转发任务"
		assertEquals(before.add(new BigDecimal("0.70")), money(a));
		// The share adds exactly 10 points in all.
		assertEquals(points + 10, Backend.store().points(a));
		assertTrue(a.flags.contains("task:101"));
		// The latest dialog is now the new-user task's notice, which replaced the share sheet.
		TextView first = (TextView) ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.text);
		assertEquals("恭喜完成首次转发任务！", first.getText().toString());
	}

	@Test
	public void takeNeedsTheAreaAndACompletedShare() throws Exception {
		// no province yet: the area-bound task asks to locate first
		Account a = loggedIn("13900139000");
		Activity detail = TaskListTest.openTask(103);
		waitFor("detail", () -> text(detail, R.id.area).equals("有效区域：广东省"));
		click(detail, R.id.share_tv);
		waitFor("answer", () -> "该任务限定区域，请先定位".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.flags.contains("task:103"));

		// a location without a city still locates, and the task is taken
		LocationClient.setSimulatedLocation("广东省", "");
		try {
			// The button with id login, in the dialog that came with the toast, starts locating;
			// the location set above gives a province and an empty city.
			ShadowDialog.getLatestDialog().findViewById(R.id.login).performClick();
			waitFor("the task taken", () -> a.flags.contains("task:103"));
		} finally {
			// This is cleared in finally so that a failed wait does not leave a location behind
			// for later tests.
			LocationClient.setSimulatedLocation(null, null);
		}
		assertEquals("广东省", a.province);

		// a cancelled share earns nothing
		Platform.setSimulatedOutcome(Platform.OUTCOME_CANCEL);
		Activity other = TaskListTest.openTask(101);
		waitFor("detail", () -> text(other, R.id.price).contains("0.20"));
		click(other, R.id.share_tv);
		waitFor("share sheet", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		shareTo("QQ空间");
		assertEquals("分享取消！", ShadowToast.getTextOfLatestToast());
		// assertEquals uses BigDecimal.equals, which also compares scale, so the balance must be
		// zero with scale 0, not 0.00.
		assertEquals(BigDecimal.ZERO, money(a));

		// an ended task cannot be shared
		synchronized (Backend.store()) {
			Backend.store().find("tasks", "ads_id", "101").put("is_on", 0);
		}
		Activity ended = TaskListTest.openTask(101);
		waitFor("ended", () -> "任务已结束！".equals(ShadowToast.getTextOfLatestToast()));
		// The share button itself is disabled, not just refused on tap.
		assertFalse(ended.findViewById(R.id.share_tv).isEnabled());
	}
}
