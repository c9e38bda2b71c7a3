/*
 * Tests the channel editor: the user's and other channels' grids, moving channels in edit mode,
 * dragging to reorder, saving, and how the news tab's tabs and pager pages follow the saved list.
 * The helpers names(), grid(), move(), touch() and editChannels() drive MyChannelActivity.
 * editChannels hands the result back to MainActivity by hand, pairing the original request with
 * the editor's result code and intent. page() finds a pager child by its left offset.
 */
package com.drariren.me.news.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.drariren.me.news.R;
import com.drariren.me.news.activity.MainActivity;
import com.drariren.me.news.activity.MyChannelActivity;
import com.drariren.me.news.widget.navigation.FragmentPagerAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChannelTest extends NewsTest {

	static List<String> names(ViewGroup grid) {
		// Collects the shown texts of each grid cell in child order, giving the channel names as
		// laid out.
		List<String> out = new ArrayList<>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			out.addAll(texts(grid.getChildAt(i)));
		}
		return out;
	}

	static GridView grid(MyChannelActivity c, int id) {
		return (GridView) c.findViewById(id);
	}

	/** Taps a channel in edit mode and waits until it has flown to the other grid. */
	static void move(MyChannelActivity c, int from, int position) {
		GridView g = grid(c, from);
		// The target grid is always the one that is not the source.
		GridView to = grid(c, from == R.id.userGridView ? R.id.otherGridView : R.id.userGridView);
		// The name is read before the click, since the cell then leaves this grid.
		String name = texts(g.getChildAt(position)).get(0);
		g.performItemClick(g.getChildAt(position), position, position);
		// Both conditions are required, so a cell that shows in both grids during the move does
		// not count as done.
		waitFor("move", () -> names(to).contains(name) && !names(g).contains(name));
	}

	static void touch(View v, int action, View at) {
		long now = SystemClock.uptimeMillis();
		// The event falls at the centre of the target cell, in the touched view's own coordinates;
		// e.g. a cell with left 200 and width 100 gives x = 250.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at.getLeft() + at.getWidth() / 2f, at.getTop() + at.getHeight() / 2f, 0));
	}

	/** Opens the channel screen from the news tab, moves channels (grid, position) in edit mode, saves, goes back. */
	static void editChannels(MainActivity main, int... moves) {
		click(main, R.id.channel_manager);
		// The request is peeked before follow consumes it, so it can later be paired with the
		// editor's result.
		Intent request = shadowOf(main).peekNextStartedActivity();
		MyChannelActivity c = (MyChannelActivity) follow(main);
		click(c, R.id.edit_able);
		for (int i = 0; i < moves.length; i += 2) {
			move(c, moves[i], moves[i + 1]);
		}
		// Saving replaces the user's channel list object, so a changed reference (!=) shows that
		// the save reached the backend.
		List<Integer> before = user().channels;
		click(c, R.id.edit_able);
		waitFor("saved", () -> user().channels != before);
		// Result code 103 carries the saved channels. receiveResult delivers it to MainActivity as
		// if the editor had returned.
		assertEquals(103, shadowOf(c).getResultCode());
		shadowOf(main).receiveResult(request, 103, shadowOf(c).getResultIntent());
		settle();
	}

	@Test
	public void savedChannelsComeBackToTheNewsTab() {
		MainActivity main = newsTab();
		click(main, R.id.channel_manager);
		MyChannelActivity c = (MyChannelActivity) follow(main);
		assertEquals(Arrays.asList("推荐", "地区", "社会", "娱乐", "科技", "财经", "体育"), names(grid(c, R.id.userGridView)));
		assertEquals(Arrays.asList("健康", "汽车", "美食"), names(grid(c, R.id.otherGridView)));

		// Position 1 of the other grid is taken twice. First 汽车 leaves 健康, 汽车, 美食, leaving 健康, 美食;
		// then 美食 sits at position 1, so both join the user's channels.
		editChannels(main, R.id.otherGridView, 1, R.id.otherGridView, 1);
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 7, 8), user().channels);
		// The 地区 channel shows as 广东 on the news tab.
		waitFor("news tab", () -> allText(main).startsWith("推荐 | 广东 | 社会 | 娱乐 | 科技 | 财经 | 体育 | 汽车 | 美食 | "));

		// 社会 is dropped while the last page (美食) is on screen
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.colums_group);
		// Tab 8 is 美食, the last page, and it is selected before 社会 is removed.
		tabs.getChildAt(8).performClick();
		settle();
		// Position 2 of the user grid is 社会.
		editChannels(main, R.id.userGridView, 2);
		assertEquals(Arrays.asList(2, 3, 4, 5, 7, 8), user().channels);
		waitFor("news tab", () -> allText(main).startsWith("推荐 | 广东 | 娱乐 | 科技 | 财经 | 体育 | 汽车 | 美食 | "));
		ViewPager pager = (ViewPager) main.findViewById(R.id.hot_news_pager);
		// With 社会 gone the later pages shift left. The fragment now at position 5 must show 体育
		// news and none of the other channel's news named here.
		View sports = ((Fragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(5)).getView();
		waitFor("体育 on page 5", () -> texts(sports).contains("篮球联赛决赛今晚开打") && !texts(sports).contains("央行发布最新数据"));
		tabs.getChildAt(tabs.getChildCount() - 1).performClick();
		settle();
		// After the last tab is selected, the adapter's page count must still equal the number of
		// tabs.
		assertEquals(tabs.getChildCount(), pager.getAdapter().getCount());

		// 社会 comes back as the last page: that page shows its news, not those of the page dropped before
		editChannels(main, R.id.otherGridView, 0);
		waitFor("news tab", () -> allText(main).startsWith("推荐 | 广东 | 娱乐 | 科技 | 财经 | 体育 | 汽车 | 美食 | 社会 | "));
		tabs.getChildAt(8).performClick();
		settle();
		waitFor("社会 on page 8", () -> texts(page(pager, 8)).contains("老旧小区改造开工"));
		assertTrue(!texts(page(pager, 8)).contains("十道家常菜做法"));
	}

	/** The view the pager lays out at that page. */
	static View page(ViewPager pager, int position) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Pages are laid out side by side, one pager width apart, so page n starts at left n ×
			// width; e.g. a width of 480 puts page 8 at 3840.
			if (pager.getChildAt(i).getLeft() == position * pager.getWidth()) {
				return pager.getChildAt(i);
			}
		}
		// A page that is not laid out as a child, such as one outside the pager's offscreen range,
		// fails the test here.
		throw new AssertionError("no page " + position);
	}

	@Test
	public void dragReordersAndTooFewChannelsAreRefused() {
		loggedIn(PHONE);
		MyChannelActivity c = start(MyChannelActivity.class);
		click(c, R.id.edit_able);
		// Saving the unchanged selection is refused with a toast asking for at least six channels.
		click(c, R.id.edit_able);
		assertEquals("至少选择6个频道哦，亲^-^", ShadowToast.getTextOfLatestToast());

		GridView user = grid(c, R.id.userGridView);
		touch(user, MotionEvent.ACTION_DOWN, user.getChildAt(2));
		// Holding the press for a second makes it a long press, which starts the drag.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(user, MotionEvent.ACTION_MOVE, user.getChildAt(6));
		// Dragging cell 2 (社会) onto cell 6 moves it to the end and shifts the cells between it up
		// by one.
		touch(user, MotionEvent.ACTION_UP, user.getChildAt(6));
		settle();
		assertEquals(Arrays.asList("推荐", "地区", "娱乐", "科技", "财经", "体育", "社会"), names(user));

		// Adding 健康 gives enough channels for the save to be accepted.
		move(c, R.id.otherGridView, 0);
		click(c, R.id.edit_able);
		// This user had no saved list before, so a non-null list marks the save.
		waitFor("saved", () -> user().channels != null);
		assertEquals(Arrays.asList(2, 3, 4, 5, 1, 6), user().channels);

		// outside edit mode a tap picks that channel for the news tab
		user.performItemClick(user.getChildAt(3), 3, 3);
		// The tap returns result 103 with the chosen channel's pid, 3, and finishes the editor.
		assertEquals(103, shadowOf(c).getResultCode());
		assertEquals(3, shadowOf(c).getResultIntent().getIntExtra("pid", 0));
		assertTrue(c.isFinishing());
	}
}
