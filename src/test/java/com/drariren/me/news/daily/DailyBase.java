/*
 * Helpers shared by the daily and social screens' tests, built on AppTest. They open the earnings
 * tab and a grid item's screen, read the latest toast and dialog, tap a view, pick "copy link" in
 * a share sheet and read the clipboard, and simulate pull gestures. The actions end with settle,
 * so the assertions that follow see the work each action posted.
 */
package com.drariren.me.news.daily;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.drariren.me.news.AppTest;
import com.drariren.me.news.R;
import com.drariren.me.news.activity.MainActivity;
import com.drariren.me.news.widget.tmpull.PullToRefreshBase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Helpers of the daily and social screens' tests. */
public abstract class DailyBase extends AppTest {

	/** The earnings tab (MakeMoneyFragment) of the home screen. */
	static MainActivity earnTab() {
		// tab(1) is the second tab of the home screen, the earnings tab.
		return tab(1);
	}

	/** Taps the item of the earnings grid whose id is given, and opens the screen it starts. */
	static Activity openGrid(MainActivity main, int id) {
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Matches the item the same way as LoginTest.tapGrid, then follows main to the
			// activity the tap started.
			if (Integer.valueOf(id).equals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("id"))) {
				grid.performItemClick(null, i, i);
				return follow(main);
			}
		}
		throw new AssertionError("no grid item " + id);
	}

	static String toast() {
		// The latest toast's text as a String, or null when no toast has been shown.
		return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
	}

	/** The content of the dialog shown last. */
	static View dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Fails unless the latest dialog exists and is still showing, then returns its decor view,
		// so findViewById searches the whole dialog.
		assertTrue("a dialog is showing", d != null && d.isShowing());
		return d.getWindow().getDecorView();
	}

	static void tap(View root, int id) {
		View v = root.findViewById(id);
		// The failure message names the id's resource entry, so a missing view is easy to
		// identify. settle then runs what the click posted.
		assertTrue("no view " + root.getResources().getResourceEntryName(id), v != null);
		v.performClick();
		settle();
	}

	/** Picks "copy link" in the share sheet shown last and returns what went to the clipboard. */
	static String copyLink() {
		AdapterView<?> grid = (AdapterView<?>) dialog().findViewById(R.id.gridview);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Every item named "copy link" is clicked; there is no early return. If no item
			// matches, the clipboard is read unchanged, and String.valueOf returns "null" when the
			// clipboard holds no text.
			if ("复制链接".equals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("name"))) {
				grid.performItemClick(null, i, i);
			}
		}
		ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		return String.valueOf(cm.getText());
	}

	/** A finger pull on a pull-to-refresh view: down (refresh) or up at the list's end (more). */
	public static void pull(PullToRefreshBase<?> v, boolean up) {
		// The upward pull only loads more at the list's end, so a ListView is first moved to its
		// last item and left to settle.
		if (up && v.getRefreshableView() instanceof ListView) {
			ListView lv = (ListView) v.getRefreshableView();
			lv.setSelection(lv.getCount() - 1);
			settle();
		}
		float x = v.getWidth() / 2f;
		float y = v.getHeight() / 2f;
		// d is the full height, negative for an upward pull. Example for a height of 400: y is
		// 200; a downward pull moves through 200, 300, 600, 600, and an upward pull through 200,
		// 100, -200, -200. The events share downTime t and are spaced 20 ms apart.
		float d = up ? -v.getHeight() : v.getHeight();
		long t = SystemClock.uptimeMillis();
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		float[] ys = {y, y + d / 4, y + d, y + d};
		for (int i = 0; i < actions.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], x, ys[i], 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
		settle();
	}
}
