/*
 * Static helpers shared by the task tests: they find the list inside a pull-to-refresh widget, lay
 * views out so that list children exist, find rows by a text they show, tap rows the way a list
 * does, reach into the last alert dialog and sum ledger credits. find depends on layout, since a
 * list that was never measured has no children to search. tap and dialogClick call settle, so a
 * click's effects have run before the caller checks.
 */
package com.drariren.me.news.mission;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.drariren.me.news.AppTest;
import com.drariren.me.news.R;
import com.drariren.me.news.stub.Backend;
import com.drariren.me.news.stub.Ledger;
import com.drariren.me.news.widget.tmpull.PullToRefreshListView;

import org.robolectric.shadows.ShadowAlertDialog;

import java.math.BigDecimal;

/** Helpers of the task tests: lists and dialogs as the user sees them. */
public abstract class MissionTest extends AppTest {

	/** The list inside the pull-to-refresh list of that id. */
	public static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** The list of the tab on screen of MissionListActivity. */
	public static ListView shownList(Activity a) {
		// isShown needs the view and all its ancestors visible, so the hidden tabs' lists are
		// passed over and the first visible child wins.
		ViewGroup content = (ViewGroup) a.findViewById(R.id.mission_content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i).isShown()) {
				return ((PullToRefreshListView) content.getChildAt(i).findViewById(R.id.pull_refresh_list)).getRefreshableView();
			}
		}
		throw new AssertionError("no list shown");
	}

	/** Lays the view out on a phone-sized screen, so a list shows its rows and header. */
	public static void layout(View v) {
		// A fixed 1080 x 4000 size; only rows that fit in that height become children, so a row
		// further down cannot be found.
		v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 1080, 4000);
	}

	/** The shown row (child of the list) one of whose texts is the text. */
	public static View row(AbsListView list, String text) {
		// waitFor polls until the row appears, and find runs once more for the view to return;
		// each call lays the list out again.
		waitFor("row " + text, () -> find(list, text) != null);
		return find(list, text);
	}

	private static View find(AbsListView list, String text) {
		layout(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Taps the row as the list does. */
	public static void tap(AdapterView<?> list, View row) {
		// getPositionForView gives the child's adapter position, and the id passed on is 0.
		list.performItemClick(row, list.getPositionForView(row), 0);
		settle();
	}

	/** Taps the row at that position, bound as the list binds it. */
	public static void tap(AdapterView<?> list, int position) {
		// A new view is bound for the position, so the row need not be on screen; the position is
		// passed as the id too.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		settle();
	}

	/** The text of a view of the dialog shown last. */
	public static String dialogText(int id) {
		waitFor("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(id)).getText().toString();
	}

	/** Clicks a view of the dialog shown last. */
	public static void dialogClick(int id) {
		waitFor("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The view is looked up in the dialog's window, so custom content views are found as well
		// as buttons.
		dialog.getWindow().findViewById(id).performClick();
		settle();
	}

	/** The sum of the user's money entries of that ledger tag. */
	public static BigDecimal paid(int uid, String tag) {
		// Summed under the store lock so no entry is added during the loop; with no entry of that
		// tag the result is zero.
		synchronized (Backend.store()) {
			BigDecimal sum = BigDecimal.ZERO;
			for (Ledger.Entry e : Backend.store().ledger.entries(uid, Ledger.MONEY)) {
				if (e.tag.equals(tag)) {
					sum = sum.add(e.amount);
				}
			}
			return sum;
		}
	}
}
