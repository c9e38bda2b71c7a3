/*
 * Tests the likes task screen opened with ads_id "112" as a String: sharing, taking a voucher when
 * enough likes are reached, the refusal when they are not, and the call bar's slide animation.
 * open waits for the company name, so every test starts from a loaded screen, and voucher finds a
 * voucher row by its description through row.
 */
package com.drariren.me.news.mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.drariren.me.news.R;
import com.drariren.me.news.activity.PraiseMissionInfoActivity;
import com.drariren.me.news.stub.Account;
import com.drariren.me.news.stub.Backend;
import com.drariren.me.news.widget.TMAnimReLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

/** Job 9: the likes task, started as its intent says (ads_id as a String): share and vouchers. */
public class PraiseTaskTest extends MissionTest {

	private static Activity open() {
		Activity a = start(PraiseMissionInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PraiseMissionInfoActivity.class).putExtra("ads_id", "112"));
		waitFor("the task", () -> text(a, R.id.company).equals("街角咖啡"));
		return a;
	}

	private static View voucher(Activity a, String desc) {
		return row((ListView) a.findViewById(R.id.voucher_list), desc);
	}

	@Test
	public void shareAndTakeAVoucher() {
		Account user = loggedIn(PHONE);
		synchronized (Backend.store()) {
			Backend.store().config().remove("interface"); // the reply carries no WeChat app id
		}
		Activity task = open();
		// This user has enough likes for 100%; the other account shows 30% and is refused.
		assertEquals("100%", text(task, R.id.percentage));
		assertEquals("3.集满10个赞可获得一下奖品", text(task, R.id.need_persons));
		// No voucher is held yet, so the barcode area is hidden.
		assertEquals(View.GONE, task.findViewById(R.id.barcode_layout).getVisibility());
		assertEquals(View.VISIBLE, voucher(task, "任意中杯咖啡一杯").findViewById(R.id.finish).getVisibility());

		click(task, R.id.share);
		shareTo("QQ好友");
		// The share credits 0.30 under the "share" tag, so the test waits for it.
		waitFor("the share paid", () -> paid(user.uid, "share").equals(new BigDecimal("0.30")));

		View coffee = voucher(task, "咖啡代金券，满30元可用");
		assertEquals("剩余数量:5", ((android.widget.TextView) coffee.findViewById(R.id.number)).getText().toString());
		coffee.findViewById(R.id.get).performClick();
		waitFor("the voucher", () -> task.findViewById(R.id.barcode_layout).getVisibility() == View.VISIBLE);
		assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
		assertTrue(texts(voucher(task, "咖啡代金券，满30元可用")).contains("已领取"));
		// The remaining count drops from 5 to 4 once the voucher is taken.
		assertTrue(texts(voucher(task, "咖啡代金券，满30元可用")).contains("剩余数量:4"));
		assertEquals("使用凭证:请于2099-12-31前使用", text(task, R.id.valid_date));
		assertEquals("未使用", text(task, R.id.status_text));
	}

	@Test
	public void tooFewLikesTakeNoVoucher() {
		loggedIn("13900139000");
		Activity task = open();
		assertEquals("30%", text(task, R.id.percentage));
		voucher(task, "咖啡代金券，满30元可用").findViewById(R.id.get).performClick();
		waitFor("the answer", () -> "点赞数不足，继续加油".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, task.findViewById(R.id.barcode_layout).getVisibility());
		synchronized (Backend.store()) {
			// The store's first ticket still has 5: the refusal took nothing.
			assertEquals(5, Backend.store().find("praise_tasks", "ads_id", "112").optJSONArray("tickets").optJSONObject(0)
					.optInt("freenums"));
		}
	}

	@Test
	public void callBarTappedMidSlideReturnsToRest() throws Exception {
		loggedIn(PHONE);
		Activity task = open();
		TMAnimReLayout call = task.findViewById(R.id.call);
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) call.getLayoutParams();
		// The animation moves this same params object, so rightMargin is read from it again at the
		// end.
		int rest = params.rightMargin;
		// tapped again while it slides out: it slides back in to where it started
		call.getChildAt(0).performClick();
		// Fifteen milliseconds in, the bar is still sliding when the second tap comes; the
		// one-second wait lets the slide back finish.
		Thread.sleep(15);
		call.getChildAt(0).performClick();
		Thread.sleep(1000);
		assertEquals(rest, params.rightMargin);
	}
}
