/*
 * Walks the bounty flow: one invited fan is seeded, the bounty is opened from the make-money tab,
 * the 1-invite tier is picked and claimed once, and the user's own task list then shows who took
 * it. Each step reaches the next screen with follow, and every claim is checked both on screen, in
 * toasts and remaining places, and in the ledger through paid with the tag "bounty:108".
 */
package com.drariren.me.news.mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.drariren.me.news.R;
import com.drariren.me.news.activity.BountyRedActivity;
import com.drariren.me.news.activity.MainActivity;
import com.drariren.me.news.activity.MissionListActivity;
import com.drariren.me.news.activity.RewardMissionActivity;
import com.drariren.me.news.activity.SeckillGetList;
import com.drariren.me.news.stub.Account;
import com.drariren.me.news.stub.Backend;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

/** Job 10: the bounty tasks from the make-money tab; a bounty's red packets by invites; my bounty's takers. */
public class BountyTaskTest extends MissionTest {

	@Test
	public void takeTheRedPacketOfTheInvitesReached() {
		Account user = loggedIn(PHONE);
		synchronized (Backend.store()) {
			// One invited account makes exactly the 1-invite tier reachable.
			Backend.store().create("13700137000", "123456", "好友").invitedBy = user.uid;
		}
		MainActivity main = tab(1);
		click(main, R.id.reward_mission_layout);
		Activity bounties = follow(main);
		assertTrue(bounties instanceof RewardMissionActivity);
		tap(list(bounties, R.id.pull_refresh_list), row(list(bounties, R.id.pull_refresh_list), "赏金话题讨论"));
		Activity bounty = follow(bounties);
		assertTrue(bounty instanceof BountyRedActivity);

		ListView tiers = (ListView) bounty.findViewById(R.id.boundty_list);
		View one = row(tiers, "邀请人数 1人");
		assertTrue(allText(bounty).contains("已邀请 1 人"));
		assertTrue(texts(one).contains("红包奖励 1.00元") && texts(one).contains("剩余名额 10"));
		// With no tier picked, claiming only shows the toast.
		click(bounty, R.id.split_red);
		assertEquals("请先选择要领取的红包", ShadowToast.getTextOfLatestToast());
		// 3 invites are not reached: that row cannot be picked
		tap(tiers, row(tiers, "邀请人数 3人"));
		click(bounty, R.id.split_red);
		assertEquals("请先选择要领取的红包", ShadowToast.getTextOfLatestToast());

		tap(tiers, one);
		click(bounty, R.id.split_red);
		waitFor("the red packet", () -> "领取成功，1.00元已存入余额".equals(ShadowToast.getTextOfLatestToast()));
		// The credit is summed from ledger entries tagged bounty:108.
		assertEquals(new BigDecimal("1.00"), paid(user.uid, "bounty:108"));
		assertEquals(100, shadowOf(bounty).getResultCode());
		// The tier's remaining places drop from 10 to 9 after the claim.
		assertTrue(texts(row(tiers, "邀请人数 1人")).contains("剩余名额 9"));
		// once only
		tap(tiers, row(tiers, "邀请人数 1人"));
		click(bounty, R.id.split_red);
		waitFor("the answer", () -> "您已领取过该红包".equals(ShadowToast.getTextOfLatestToast()));
		// Still 1.00: the refused second claim credited nothing.
		assertEquals(new BigDecimal("1.00"), paid(user.uid, "bounty:108"));

		// my bounty, in my tasks, lists who took its red packets
		MissionListActivity mine = start(MissionListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MissionListActivity.class).putExtra("mission_type", 2));
		click(mine, R.id.my_mission_list_rb);
		ListView tasks = shownList(mine);
		tap(tasks, row(tasks, "赏金话题讨论"));
		Activity takers = follow(mine);
		assertTrue(takers instanceof SeckillGetList);
		assertTrue(texts(row(list(takers, R.id.get_list), "新闻达人")).contains("1.00"));
		assertEquals("1.00", text(takers, R.id.money));
	}
}
