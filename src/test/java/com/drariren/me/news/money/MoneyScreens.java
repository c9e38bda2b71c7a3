/*
 * Helpers shared by the money screens' tests, built on AppTest's next, start, settle and texts.
 * Screen moves are checked with opened, which takes the recorded intent and asserts its target,
 * then started with open. Lists are read as row texts by binding each position afresh, and the
 * user's data is read from the Backend store inside synchronized blocks because Backend answers
 * from another thread.
 */
package com.drariren.me.news.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.drariren.me.news.AppTest;
import com.drariren.me.news.stub.Account;
import com.drariren.me.news.stub.Backend;
import com.drariren.me.news.stub.Ledger;
import com.drariren.me.news.stub.Store;
import com.drariren.me.news.widget.tmpull.PullToRefreshBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/** Helpers of the money screens' tests. */
abstract class MoneyScreens extends AppTest {

	/** The intent of the screen the given one opened last (MakeMoneyFragment also starts a null one after it). */
	static Intent opened(Activity from, Class<? extends Activity> type) {
		// Takes the recorded intent; if it is null, the real one was recorded before it, so one
		// more is taken.
		Intent i = next(from);
		if (i == null) {
			i = next(from);
		}
		assertNotNull("nothing opened from " + from.getClass().getSimpleName(), i);
		assertEquals(type.getName(), i.getComponent().getClassName());
		return i;
	}

	static <T extends Activity> T open(Activity from, Class<T> type) {
		return start(type, opened(from, type));
	}

	/** A screen whose lifecycle the test drives (leaving it for another screen and coming back). */
	static <T extends Activity> ActivityController<T> controller(Class<T> type, Intent intent) {
		// settle() after setup lets the screen's first requests finish before the test reads it.
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		settle();
		return c;
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static void tap(Dialog d, int id) {
		d.findViewById(id).performClick();
		settle();
	}

	static void tap(View v) {
		v.performClick();
		settle();
	}

	/** The row view at the list position (header views count). */
	static View row(AdapterView<?> list, int position) {
		// A null convertView makes the adapter build a new view, leaving the list's own views
		// untouched.
		return list.getAdapter().getView(position, null, list);
	}

	static void tapRow(AdapterView<?> list, int position) {
		// The position also serves as the row id passed to the click listener.
		list.performItemClick(row(list, position), position, position);
		settle();
	}

	/** The texts of each row of a list, header and footer views left out. */
	static List<String> rows(ListView list) {
		List<String> out = new ArrayList<>();
		ListAdapter a = list.getAdapter();
		// Adapter count includes headers and footers: one header and six items give positions 1 to
		// 6.
		for (int i = list.getHeaderViewsCount(); i < a.getCount() - list.getFooterViewsCount(); i++) {
			// All texts of a row, joined by single spaces, form the string tests compare.
			out.add(String.join(" ", texts(row(list, i))));
		}
		return out;
	}

	/** What a pull up (load the next page) on the list does. */
	@SuppressWarnings("unchecked")
	static void pullUp(PullToRefreshBase<ListView> view) throws Exception {
		// The pull-up listener is private to PullToRefreshBase, so it is read by reflection and
		// called directly.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(view)).onPullUpToRefresh(view);
		settle();
	}

	static Account user() {
		return Backend.store().byPhone(PHONE);
	}

	static String money(Account a) {
		Store s = Backend.store();
		synchronized (s) {
			// The MONEY balance is formatted by Ledger.money, e.g. the "8.50" the tests compare.
			return Ledger.money(s.ledger.balance(a.uid, Ledger.MONEY));
		}
	}

	static int points(Account a) {
		Store s = Backend.store();
		synchronized (s) {
			return s.points(a);
		}
	}

	/** Money that another job paid the user. */
	static void give(Account a, String yuan, String note) {
		Store s = Backend.store();
		synchronized (s) {
			// Entered as a "task" credit to the MONEY balance, not as exchanged points.
			s.ledger.add(a.uid, Ledger.MONEY, new BigDecimal(yuan), "task", note);
		}
	}

	/** The user's items of a stand-in data list ("cashaccounts", "withdrawals"; seed items name the phone). */
	static List<JSONObject> stored(String key, Account a) {
		Store s = Backend.store();
		List<JSONObject> out = new ArrayList<>();
		synchronized (s) {
			JSONArray all = s.data.optJSONArray(key);
			for (int i = 0; i < all.length(); i++) {
				JSONObject o = all.optJSONObject(i);
				// Entries the app created carry the uid; seeded ones carry only the phone, so
				// either match counts.
				if (o.optInt("uid") == a.uid || a.phone.equals(o.optString("phone"))) {
					out.add(o);
				}
			}
		}
		return out;
	}

	static JSONObject stored(String key, Account a, String field, String value) {
		for (JSONObject o : stored(key, a)) {
			// optString gives an empty string for a missing field, so only a present matching
			// value is returned; the first match wins.
			if (o.optString(field).equals(value)) {
				return o;
			}
		}
		// Null when the user has no such entry, as the delete checks expect.
		return null;
	}
}
