/*
 * Opens the new-user task list from grid position 1 of the make-money tab after marking the
 * "voice" task complete in the store, then taps rows: a row shown as done starts nothing, an
 * undone row starts its own screen, and a row with a task type passes it on as the int
 * mission_type that MissionListActivity reads.
 */
package com.drariren.me.news.mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;

import com.drariren.me.news.R;
import com.drariren.me.news.activity.PerfectLocationActivity;
import com.drariren.me.news.activity.MainActivity;
import com.drariren.me.news.activity.MissionListActivity;
import com.drariren.me.news.activity.NewTaskActvity;
import com.drariren.me.news.stub.Account;
import com.drariren.me.news.stub.Backend;

import org.junit.Test;

/** Job 12: the new-user tasks, opened from the make-money tab. */
public class NewTaskTest extends MissionTest {

	@Test
	public void rowsStartTheirScreensUnlessDone() {
		Account a = loggedIn(PHONE);
		synchronized (Backend.store()) {
			Backend.store().complete(a, "voice");
		}
		MainActivity main = tab(1);
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		// No view is passed; the grid's listener gets position 1 and id 1.
		grid.performItemClick(null, 1, 1);
		Activity tasks = follow(main);
		assertTrue(tasks instanceof NewTaskActvity);
		ListView list = list(tasks, R.id.refreshlistView);

		assertTrue(texts(row(list, "手机认证")).contains("已完成"));
		tap(list, row(list, "手机认证"));
		// next gives null here: tapping a done row starts no screen.
		assertNull(next(tasks));

		assertTrue(texts(row(list, "完善资料")).contains("未完成"));
		tap(list, row(list, "完善资料"));
		assertEquals(PerfectLocationActivity.class.getName(), next(tasks).getComponent().getClassName());

		// the row's param reaches MissionListActivity as the int mission_type it reads (2: common tasks)
		tap(list, row(list, "首次转发任务"));
		assertEquals(MissionListActivity.TYPE_MISSION_COMMON, next(tasks).getIntExtra(MissionListActivity.MISSION_TYPE, 0));
	}
}
