/*
 * Checks the earnings screen of a user's task two ways: through the UI, by sharing task 101 and
 * following its income link from my tasks, and directly, by seeding twelve payments with earnings
 * and paging through them. earnings puts a single task record in the store and appends the
 * payments to the ledger, both under the store lock. It is called again after the backend
 * restarts, so the retried page finds its data.
 */
package com.drariren.me.news.mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;

import com.drariren.me.news.R;
import com.drariren.me.news.activity.MissionDetailsActivity;
import com.drariren.me.news.activity.MissionListActivity;
import com.drariren.me.news.activity.MyinfoActivity;
import com.drariren.me.news.daily.DailyBase;
import com.drariren.me.news.stub.Account;
import com.drariren.me.news.stub.Backend;
import com.drariren.me.news.stub.Ledger;
import com.drariren.me.news.stub.Store;
import com.drariren.me.news.widget.tmpull.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;

/** Job 11: the earnings of one of my tasks (its income link in my tasks). */
public class EarningsTest extends MissionTest {

	@Test
	public void mySharedTaskShowsItsEarnings() {
		loggedIn(PHONE);
		// share task 101, as TMUtile.startMissionDetailUI opens it
		Activity share = start(MissionDetailsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MissionDetailsActivity.class).putExtra("missionId", 101L));
		// The task must load before the share button is clicked.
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
		// One click at 0.20 per click shows a total of 0.20.
		assertTrue(shown, shown.contains("夏日饮品转发") && shown.contains("￥0.20/次") && shown.contains("点击：1次")
				&& shown.contains("￥0.20"));
	}

	/** The user's record 1 of share task 101, with that many payments for it. */
	static void earnings(Account a, int payments) throws JSONException {
		Store s = Backend.store();
		synchronized (s) {
			// put replaces taskrecords, so there is always one record, while the ledger entries
			// below are appended on each call.
			s.data.put("taskrecords", new JSONArray().put(new JSONObject().put("task_id", 1).put("uid", a.uid).put("ads_id", 101)));
			for (int i = 0; i < payments; i++) {
				s.ledger.add(a.uid, Ledger.MONEY, new BigDecimal("0.20"), "task", "夏日饮品转发");
			}
		}
	}

	@Test
	public void pageThatFailedComesWithTheNextPullUp() throws Exception {
		earnings(loggedIn(PHONE), 12);
		Activity info = start(MyinfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyinfoActivity.class)
				.putExtra("touid", "1").putExtra("ads_type", 1));
		PullToRefreshListView pull = (PullToRefreshListView) info.findViewById(R.id.myPulltolist);
		// The wrapped adapter leaves out the header and footer views that the pull list adds, so
		// its count is the rows alone; it stays the same object across pages.
		Adapter rows = ((HeaderViewListAdapter) pull.getRefreshableView().getAdapter()).getWrappedAdapter();
		// The first page holds 10 of the 12 payments.
		assertEquals(10, rows.getCount());

		Backend.stop(); // page 2 can't be had
		DailyBase.pull(pull, true);
		Backend.start();
		earnings(loggedIn(PHONE), 12);
		DailyBase.pull(pull, true);
		// The retried pull-up asks for page 2 again and adds its 2 rows: 10 + 2 = 12.
		waitFor("page 2", () -> rows.getCount() == 12);
	}
}
