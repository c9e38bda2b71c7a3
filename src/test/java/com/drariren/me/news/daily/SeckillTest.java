/*
 * Covers the flash red packet screen and its winners list. Both are opened the way the task list
 * opens them, through TMUtile.startMissionDetailUI from a bare host activity. Tests change seeded
 * packet 104 or the ledger before a screen loads, then check its texts, toasts, the MONEY balance
 * and the screens it starts. paid adds ledger entries tagged with the task, such as "seckill:104"
 * or "bounty:108". Those tagged entries are what the tests use as an earlier grab or a winner.
 */
package com.drariren.me.news.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.drariren.me.news.R;
import com.drariren.me.news.activity.PopularizeActivity;
import com.drariren.me.news.activity.SeckillGetList;
import com.drariren.me.news.activity.SeckillPackegeActivity;
import com.drariren.me.news.stub.Account;
import com.drariren.me.news.stub.Backend;
import com.drariren.me.news.stub.Ledger;
import com.drariren.me.news.utils.TMUtile;
import com.drariren.me.news.widget.tmpull.PullToRefreshBase;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;

/** The flash red packet (SeckillPackegeActivity) and the winners list (SeckillGetList). */
public class SeckillTest extends DailyBase {

	/** The seed's flash packet (task 104), to change before it is first shown. */
	private static JSONObject seedPacket() {
		// Returns the store's own object, so a put on it changes what the backend serves for
		// packet 104.
		return Backend.store().find("seckills", "pid", "104");
	}

	/** Opens a task of the task list as TMUtile does (type 4 = flash packet, 9 = bounty; mine = "my tasks"). */
	private static Activity openTask(int type, long id, boolean mine) {
		// A plain Activity hosts the call, and follow returns the screen TMUtile started.
		Activity host = Robolectric.setupActivity(Activity.class);
		TMUtile.startMissionDetailUI(host, type, id, mine);
		return follow(host);
	}

	private static SeckillPackegeActivity packet() {
		return (SeckillPackegeActivity) openTask(4, 104, false);
	}

	private static String balance(Account a) {
		synchronized (Backend.store()) {
			return Ledger.money(Backend.store().ledger.balance(a.uid, Ledger.MONEY));
		}
	}

	private static void paid(Account a, String tag, String money) {
		synchronized (Backend.store()) {
			// The amount is parsed as a BigDecimal, so "5.00" keeps exact cents.
			Backend.store().ledger.add(a.uid, Ledger.MONEY, new BigDecimal(money), tag, "test");
		}
	}

	@Test
	public void flashPacketIsWonOnce() {
		Account a = loggedIn(PHONE);
		SeckillPackegeActivity packet = packet();
		assertEquals("5.00", text(packet, R.id.price_value));
		assertEquals("3", text(packet, R.id.residue_value));
		assertEquals("全国", text(packet, R.id.area_value));
		assertEquals("恭喜你，邀请人数已经达到标准~", text(packet, R.id.number));

		click(packet, R.id.click);
		waitFor("the grab", packet::isFinishing);
		assertEquals("恭喜您抢到5.00元", toast());
		// The user's balance of 8.50 plus the 5.00 prize gives 13.50.
		assertEquals("13.50", balance(a));
		SeckillGetList list = (SeckillGetList) follow(packet);
		assertEquals(View.VISIBLE, list.findViewById(R.id.mask_layer).getVisibility());
		assertEquals("5.00", text(list, R.id.money));
		// The pattern matches a winner row of the form name, date and time, then 5.00, joined by "
		// | ".
		assertTrue(allText(list), allText(list).matches(".*新闻达人 \\| [-0-9: ]+ \\| 5\\.00 .*"));

		// its share: the packet's picture
		click(list, R.id.share);
		assertEquals(Backend.url() + "img/ads/104.png", copyLink());

		// a second grab is refused
		SeckillPackegeActivity again = packet();
		// The remaining count drops from 3 to 2 after this user's grab.
		assertEquals("2", text(again, R.id.residue_value));
		click(again, R.id.click);
		assertEquals("您已经抢过这个红包了", toast());
		// The refused grab starts no screen and leaves the balance unchanged.
		assertNull(next(again));
		assertEquals("13.50", balance(a));
	}

	@Test
	public void grabWaitsForTheStartAndTheInvites() throws JSONException {
		Account a = loggedIn(PHONE);
		// starts is the delay before the grab opens, in seconds, and n is the number of invites
		// needed. Both are set before the screen first loads.
		seedPacket().put("starts", 3600).put("n", 1);
		SeckillPackegeActivity packet = packet();
		View countdown = packet.findViewById(R.id.countdown);
		// Converts the shown time to seconds: hours times 3600, plus minutes times 60, plus
		// seconds. Example: 00:59:58 gives 3598. The range allows up to ten seconds to pass before
		// the assertion.
		int left = Integer.parseInt(text(packet, R.id.hour)) * 3600 + Integer.parseInt(text(packet, R.id.minute)) * 60
				+ Integer.parseInt(text(packet, R.id.second));
		assertTrue("counts down to the start: " + left, left > 3590 && left <= 3600);
		assertEquals("还需邀请1名好友,则可以抽取", text(packet, R.id.number));
		click(packet, R.id.click);
		assertEquals("还没到开抢时间", toast());

		// started: a pull reloads it, one countdown at zero
		synchronized (Backend.store()) {
			// starttime is in epoch seconds, set one second in the past, so the reload finds the
			// grab open.
			seedPacket().put("starttime", System.currentTimeMillis() / 1000 - 1);
		}
		pull((PullToRefreshBase<?>) packet.findViewById(R.id.refresh_scrollview), false);
		// After the reload the countdown's texts are all zero.
		assertEquals("[00, :, 00, :, 00]", texts(countdown).toString());

		// the invites are missing: the dialog leads to the invite screen
		click(packet, R.id.click);
		View invite = dialog();
		assertEquals("还需邀请1名好友才能抢该红包", ((TextView) invite.findViewById(R.id.editext)).getText().toString());
		tap(invite, R.id.confirm);
		assertEquals(PopularizeActivity.class.getName(), next(packet).getComponent().getClassName());

		// a friend who signed up with the code and verified the phone counts
		synchronized (Backend.store()) {
			// A friend counts toward the invites only when invitedBy points to this user and
			// voiceAuth is set.
			Account friend = Backend.store().create("13700137000", "111111", "新朋友");
			friend.invitedBy = a.uid;
			friend.voiceAuth = 1;
		}
		pull((PullToRefreshBase<?>) packet.findViewById(R.id.refresh_scrollview), false);
		assertEquals(View.GONE, packet.findViewById(R.id.now).getVisibility());
		click(packet, R.id.click);
		waitFor("the grab", packet::isFinishing);
		assertEquals("恭喜您抢到5.00元", toast());
	}

	@Test
	public void packetOfAProvinceAsksToLocateFirst() throws JSONException {
		Account a = loggedIn("13900139000");
		// Both the province field and the "ares" field name the province, so the grab is limited
		// to that province.
		seedPacket().put("province", "广东省").put("ares", "广东省");
		SeckillPackegeActivity packet = packet();
		click(packet, R.id.click);
		View ask = dialog();
		assertEquals("该红包限广东省用户领取，请先定位", ((TextView) ask.findViewById(R.id.editext)).getText().toString());

		LocationClient.setSimulatedLocation("广东省", ""); // a location without a city still locates
		try {
			tap(ask, R.id.confirm);
			waitFor("the location", () -> "广东省".equals(PreferenceHelper.readString(RuntimeEnvironment.getApplication(),
					"drariren", "is_location", "")));
		} finally {
			LocationClient.setSimulatedLocation(null, null);
		}
		assertEquals("定位成功！", toast());
		assertEquals("广东省-", a.province + a.city);
		click(packet, R.id.click);
		waitFor("the grab", packet::isFinishing);
		// This account had no MONEY balance before, so after the grab its balance equals the
		// prize.
		assertEquals("5.00", balance(a));
	}

	@Test
	public void soldOutOrOverShowsTheWinners() throws JSONException {
		loggedIn(PHONE);
		Account other = Backend.store().byPhone("13900139000");
		// With a count of 1, a single payment tagged to this packet by another user leaves none to
		// grab, so the packet shows as sold out when it opens.
		seedPacket().put("count", 1);
		paid(other, "seckill:104", "5.00");
		SeckillPackegeActivity packet = packet();
		assertEquals("秒杀红包已经被抢完了", toast());
		assertEquals("0", text(packet, R.id.residue_value));
		assertEquals("查看详情", text(packet, R.id.click));

		click(packet, R.id.click);
		Intent open = next(packet);
		SeckillGetList list = start(SeckillGetList.class, open);
		assertEquals(View.GONE, list.findViewById(R.id.share).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.seckill_info_title_money).getVisibility());
		assertTrue(allText(list), allText(list).matches(".*阅读小白 \\| [-0-9: ]+ \\| 5\\.00 .*"));
		list.findViewById(R.id.back).performClick();
		// The winners list's back button sets a result. Passing it to the packet makes the packet
		// finish with code 100 and missionId 104.
		shadowOf(packet).receiveResult(open, shadowOf(list).getResultCode(), null);
		assertTrue(packet.isFinishing());
		assertEquals(100, shadowOf(packet).getResultCode());
		assertEquals(104L, shadowOf(packet).getResultIntent().getLongExtra("missionId", 0));

		// over
		synchronized (Backend.store()) {
			// endtime one second in the past makes the packet count as over on its next load.
			seedPacket().put("endtime", System.currentTimeMillis() / 1000 - 1);
		}
		assertEquals("查看详情", text(packet(), R.id.click));
		assertEquals("秒杀红包已经结束", toast());

		// no packet id: nothing to show
		start(SeckillPackegeActivity.class);
		assertEquals("红包不存在", toast());
	}

	/** The user (logged in) and 11 others paid by the bounty task 108. */
	private static void bountyPaid() {
		Account a = loggedIn(PHONE);
		synchronized (Backend.store()) {
			for (int i = 0; i < 11; i++) {
				paid(Backend.store().create("1370013700" + i, "111111", "赏金" + i), "bounty:108", "1.50");
			}
		}
		paid(a, "bounty:108", "0.90");
	}

	@Test
	public void bountyWinnersArePaged() {
		bountyPaid();
		synchronized (Backend.store()) {
			Backend.store().config().remove("interface"); // the share reply carries no WeChat app id
		}
		SeckillGetList list = (SeckillGetList) openTask(9, 108, true);
		assertEquals("0.90", text(list, R.id.money));
		assertEquals(View.GONE, list.findViewById(R.id.mask_layer).getVisibility());
		PullToRefreshBase<?> rows = (PullToRefreshBase<?>) list.findViewById(R.id.get_list);
		// The first page shows 10 of the 12 winners.
		assertEquals(10, ((ListView) rows.getRefreshableView()).getAdapter().getCount());
		// the network is lost: the next page fails, and the pull after it asks for that page again
		Backend.stop();
		pull(rows, true);
		waitFor("the failure", () -> "连接失败，请检查网络或重试!".equals(toast()));
		Backend.start();
		bountyPaid();
		pull(rows, true);
		// 10 rows plus the last 2 make 12, which shows that the failed page was asked for again
		// rather than skipped.
		assertEquals(12, ((ListView) rows.getRefreshableView()).getAdapter().getCount());
		pull(rows, true);
		// A third pull finds no further page and says so in a toast.
		assertEquals("没有更多数据...", toast());
	}
}
