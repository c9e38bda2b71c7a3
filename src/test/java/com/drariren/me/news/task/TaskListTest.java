/*
 * Reaches tasks the way a user does and checks the task list opened with mission_type 2. The
 * helpers chain together: the list is opened and awaited, the visible tab's list is found, rows
 * are read from its adapter and tapped, and the screen a tap starts is followed. ShareTaskTest and
 * WebTaskTest open their tasks this way. The tests cover paging, the category and status filters,
 * the done mark set from a detail screen's result, a refresh that empties a category group, and
 * my-tasks mode surviving recreation.
 */
package com.drariren.me.news.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.drariren.me.news.AppTest;
import com.drariren.me.news.R;
import com.drariren.me.news.activity.AnswerMissionDetailActivity;
import com.drariren.me.news.activity.MissionListActivity;
import com.drariren.me.news.daily.DailyBase;
import com.drariren.me.news.entity.MissionEntity;
import com.drariren.me.news.fragment.MissionListFragment;
import com.drariren.me.news.stub.Backend;
import com.drariren.me.news.widget.tmpull.PullToRefreshListView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class TaskListTest extends AppTest {

	/** The task list as SinginActivity's "更多任务>" opens it (mission_type 2). */
	static MissionListActivity openList() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MissionListActivity.class);
		intent.putExtra("mission_type", 2);
		MissionListActivity list = start(MissionListActivity.class, intent);
		// Waits for at least one task row, so callers get a list whose first page has loaded.
		waitFor("task rows", () -> names(list).size() > 0);
		return list;
	}

	/** The list of the tab on screen. */
	static PullToRefreshListView pull(Activity a) {
		// mission_content holds one page per tab; isShown is true only when the view and all its
		// ancestors are visible, so the first page found this way is the tab on screen.
		ViewGroup content = (ViewGroup) a.findViewById(R.id.mission_content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i).isShown()) {
				return (PullToRefreshListView) content.getChildAt(i).findViewById(R.id.pull_refresh_list);
			}
		}
		throw new AssertionError("no list shown");
	}

	static List<String> names(Activity a) {
		List<String> out = new ArrayList<>();
		ListView lv = pull(a).getRefreshableView();
		// Items that are not MissionEntity are skipped, so the result counts tasks only and its
		// indexes can differ from adapter positions.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object item = lv.getAdapter().getItem(i);
			if (item instanceof MissionEntity) {
				out.add(((MissionEntity) item).adsName);
			}
		}
		return out;
	}

	/** Taps the row at that position (a list row, or an entry of a filter list). */
	static void tap(ListView lv, int i) {
		// The row view is built fresh through the adapter because the list may not have laid out
		// any children; settle then lets the work the click starts finish.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, lv.getAdapter().getItemId(i));
		settle();
	}

	/** Taps the row of the task in the task list, as a user would, and opens the screen it starts. */
	static Activity openTask(long adsId) {
		MissionListActivity list = openList();
		ListView lv = pull(list).getRefreshableView();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (((MissionEntity) lv.getAdapter().getItem(i)).adsId == adsId) {
				tap(lv, i);
				return follow(list);
			}
		}
		throw new AssertionError("no row for task " + adsId);
	}

	@Test
	public void listLoadsMoreAndOpensTheTaskOfItsType() {
		loggedIn(PHONE);
		MissionListActivity list = openList();
		assertEquals(10, names(list).size());
		assertEquals("夏日饮品转发", names(list).get(0));
		assertTrue(allText(list).contains("任务单价：0.20元/次"));

		// Passing true asks for the next page: the second page adds one task for 11 rows, and a
		// third pull adds none and toasts that no more data exists.
		DailyBase.pull(pull(list), true);
		waitFor("page 2", () -> names(list).size() == 11);
		assertEquals("注册下载有礼", names(list).get(10));
		DailyBase.pull(pull(list), true);
		assertEquals("没有更多数据了...", ShadowToast.getTextOfLatestToast());
		assertEquals(11, names(list).size());

		// Position 4 is task 105, whose type opens AnswerMissionDetailActivity; next only reads
		// the intent the list started, without following it.
		tap(pull(list).getRefreshableView(), 4);
		Intent next = next(list);
		assertEquals(AnswerMissionDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(105L, next.getLongExtra("missionId", 0));
	}

	@Test
	public void filtersMyTasksAndTheDoneMark() throws Exception {
		loggedIn(PHONE);
		synchronized (Backend.store()) {
			// Ending task 101 makes it the one task the ended filter should show.
			Backend.store().find("tasks", "ads_id", "101").put("is_on", 0);
		}
		MissionListActivity list = openList();
		// The grandparent of the pull list is the tab page that holds its filter views.
		View page = (View) pull(list).getParent().getParent();

		// category: the children of comm/adstype's group 1, after "全部分类"
		page.findViewById(R.id.type_layout).performClick();
		ListView types = (ListView) page.findViewById(R.id.type_list);
		// The 12 entries are 全部分类 followed by 11 categories.
		assertEquals(12, types.getAdapter().getCount());
		tap(types, 5);
		waitFor("type 6 only", () -> names(list).size() == 1);
		assertEquals("新品阅读答题", names(list).get(0));

		// status "已结束" (id 2) with category back to all
		tap(types, 0);
		page.findViewById(R.id.status_layout).performClick();
		tap((ListView) page.findViewById(R.id.status_list), 2);
		waitFor("ended only", () -> names(list).size() == 1);
		assertEquals("夏日饮品转发", names(list).get(0));
		assertTrue(allText(list).contains("已结束"));

		// status "未完成": a task the detail screen returns as done is marked so
		tap((ListView) page.findViewById(R.id.status_list), 1);
		waitFor("open tasks", () -> names(list).size() == 10);
		assertTrue(allText(list).contains("未完成"));
		ListView lv = pull(list).getRefreshableView();
		tap(lv, 0);
		// Code 100 with missionId 102 is the result a detail screen returns once a task is done;
		// the list must then hide the status mark in its first child view.
		shadowOf(list).receiveResult(next(list), 100, new Intent().putExtra("missionId", 102L));
		settle();
		assertEquals(View.INVISIBLE, lv.getChildAt(0).findViewById(R.id.mission_status).getVisibility());

		// my tasks: none taken yet
		click(list, R.id.my_mission_list_rb);
		assertEquals(0, names(list).size());
		assertEquals("没有更多数据了...", ShadowToast.getTextOfLatestToast());
		assertTrue(allText(list).contains("我的任务"));
	}

	@Test
	public void categoriesFollowARefreshThatHasNone() throws Exception {
		loggedIn(PHONE);
		MissionListActivity list = openList();
		View page = (View) pull(list).getParent().getParent();
		ListView types = (ListView) page.findViewById(R.id.type_list);
		// the categories are looked at once, then the server lists none for this group and the list is pulled down
		page.findViewById(R.id.type_layout).performClick();
		settle();
		page.findViewById(R.id.type_layout).performClick();
		synchronized (Backend.store()) {
			Backend.store().list("adstypes").getJSONObject(0).put("child", new JSONArray());
		}
		// false pulls down to refresh; the categories opened afterwards must follow the now empty
		// group, not the ones loaded before.
		DailyBase.pull(pull(list), false);
		page.findViewById(R.id.type_layout).performClick();
		settle();
		assertEquals(1, types.getChildCount());
		assertEquals("全部分类", texts(types).get(0));
	}

	@Test
	public void myTasksPageKeepsItsModeWhenRecreated() {
		loggedIn(PHONE);
		ActivityController<MissionListActivity> c = Robolectric.buildActivity(MissionListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MissionListActivity.class).putExtra("mission_type", 2)).setup();
		settle();
		click(c.get(), R.id.my_mission_list_rb);
		settle();
		// recreate destroys the activity and builds it again from its saved state, so the my-tasks
		// mode has to be kept across that.
		c.recreate();
		settle();
		// the pages shown again, the one the system makes again too, are my tasks' pages (states: all, ended)
		for (Fragment f : c.get().getFragmentManager().getFragments()) {
			// Hidden pages are skipped; every page still shown must have the two my-tasks states.
			if (f instanceof MissionListFragment && !f.isHidden()) {
				assertEquals(2, ((ListView) f.getView().findViewById(R.id.status_list)).getAdapter().getCount());
			}
		}
	}
}
