/*
 * Tests red packets: the count badge on the news tab, opening a packet that pays points and offers
 * its article, the rules page, and the refusal when a second screen taps a packet already claimed.
 * Two NewPagActivity screens are opened up front, so the second still lists the packet after the
 * first has claimed it.
 */
package com.drariren.me.news.news;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.drariren.me.news.R;
import com.drariren.me.news.activity.HotNewsDetailsActivity;
import com.drariren.me.news.activity.MainActivity;
import com.drariren.me.news.activity.NewPagActivity;
import com.drariren.me.news.activity.PreviewActivity;
import com.drariren.me.news.stub.Backend;
import com.drariren.me.news.stub.Ledger;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class PacketTest extends NewsTest {

	static RecyclerView packets(NewPagActivity p) {
		return (RecyclerView) p.findViewById(R.id.red_pkg_ls);
	}

	@Test
	public void packetPaysOnceAndLeadsToItsArticleAndRules() {
		MainActivity main = newsTab();
		// The badge shows 3, the same number of packets the list adapter holds.
		assertEquals("3", text(main, R.id.red_tip_icon));
		click(main, R.id.red_icon);
		NewPagActivity p = (NewPagActivity) follow(main);
		NewPagActivity other = start(NewPagActivity.class);
		assertEquals(3, packets(p).getAdapter().getItemCount());
		assertEquals("0", text(p, R.id.today_point));

		packets(p).getChildAt(0).performClick();
		// The dialog appears only after the claim request returns, so it is polled for.
		waitFor("packet", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// Text 1 of the dialog is the amount and text 2 is the title of the article it leads to.
		assertEquals("50", texts(dialog).get(1));
		assertEquals("小区加装电梯进展顺利", texts(dialog).get(2));
		assertEquals(Arrays.asList("50 新人红包"), entries(Ledger.POINT, "packet"));

		// 去看看 (take a look) opens that article, news_id 1, while the dialog stays up for the next
		// step.
		clickText(dialog, "去看看");
		Intent news = next(p);
		assertEquals(HotNewsDetailsActivity.class.getName(), news.getComponent().getClassName());
		assertEquals(1, news.getIntExtra("news_id", 0));
		// 关闭 (close) shows the 50 points in today_point and leaves two packets in the list.
		clickText(dialog, "关闭");
		assertEquals("50", text(p, R.id.today_point));
		assertEquals(2, packets(p).getAdapter().getItemCount());

		click(p, R.id.rule);
		Intent rule = next(p);
		assertEquals(PreviewActivity.class.getName(), rule.getComponent().getClassName());
		assertEquals(Backend.url() + "article/index-article-integral.html", rule.getStringExtra("url"));

		// a screen opened earlier still shows the packet: the stand-in refuses it
		packets(other).getChildAt(0).performClick();
		// The second screen's tap gets the toast 红包已经领过了 (already claimed), and the ledger still
		// holds a single packet entry.
		waitFor("refusal", () -> "红包已经领过了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, entries(Ledger.POINT, "packet").size());
	}
}
