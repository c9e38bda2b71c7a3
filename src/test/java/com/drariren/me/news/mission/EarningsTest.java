package com.drariren.me.news.mission;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.drariren.me.news.R;
import com.drariren.me.news.activity.MissionDetailsActivity;
import com.drariren.me.news.activity.MissionListActivity;
import com.drariren.me.news.activity.MyinfoActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 11: the earnings of one of my tasks (its income link in my tasks). */
public class EarningsTest extends MissionTest {

	@Test
	public void mySharedTaskShowsItsEarnings() {
		loggedIn(PHONE);
		// share task 101, as TMUtile.startMissionDetailUI opens it
		Activity share = start(MissionDetailsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MissionDetailsActivity.class).putExtra("missionId", 101L));
		waitFor("the task", () -> text(share, R.id.price).contains("0.20"));
		click(share, R.id.share_tv);
		shareTo("QQ好友");
		waitFor("the share paid", () -> shadowOf(share).getResultCode() == 100);

		MissionListActivity mine = start(MissionListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MissionListActivity.class).putExtra("mission_type", 2));
		click(mine, R.id.my_mission_list_rb);
		row(shownList(mine), "夏日饮品转发").findViewById(R.id.mission_income).performClick();
		Activity info = follow(mine);
		assertTrue(info instanceof MyinfoActivity);
		assertTrue(texts(row(list(info, R.id.myPulltolist), "0.20")).contains("12%"));
		String shown = allText(info);
		assertTrue(shown, shown.contains("夏日饮品转发") && shown.contains("￥0.20/次") && shown.contains("点击：1次")
				&& shown.contains("￥0.20"));
	}
}
