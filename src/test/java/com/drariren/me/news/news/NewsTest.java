/*
 * Base class of the news tests, built on AppTest. It opens the news tab and the article screen,
 * finds and taps views by their shown text, and reads the seed user's account, point ledger and
 * stored articles from Backend.store(). All helpers are static and assume the user logged in under
 * PHONE.
 */
package com.drariren.me.news.news;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drariren.me.news.AppTest;
import com.drariren.me.news.R;
import com.drariren.me.news.activity.HotNewsDetailsActivity;
import com.drariren.me.news.activity.MainActivity;
import com.drariren.me.news.stub.Account;
import com.drariren.me.news.stub.Backend;
import com.drariren.me.news.stub.Ledger;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Helpers of the news tests: the news tab, clicks on texts, share dialogs and the ledger. */
public abstract class NewsTest extends AppTest {

	/** MainActivity of a logged-in seed user, once the news tab shows its channels. */
	static MainActivity newsTab() {
		loggedIn(PHONE);
		MainActivity main = start(MainActivity.class);
		// Waiting for more than two tabs means the channel list from the backend has filled the
		// tab bar.
		waitFor("channels", () -> ((ViewGroup) main.findViewById(R.id.colums_group)).getChildCount() > 2);
		return main;
	}

	/** The article screen as the news list's rows open it. */
	static HotNewsDetailsActivity article(int newsId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotNewsDetailsActivity.class);
		intent.putExtra("news_id", newsId);
		HotNewsDetailsActivity a = start(HotNewsDetailsActivity.class, intent);
		// The article's listview gets children only after the article data has arrived.
		waitFor("article", () -> ((ViewGroup) a.findViewById(R.id.listview)).getChildCount() > 0);
		return a;
	}

	static View find(View root, String text) {
		// The search is depth-first and returns the first TextView with exactly this text. Only
		// the matched view itself must be VISIBLE; its parents are not checked.
		if (root.getVisibility() == View.VISIBLE && root instanceof TextView
				&& text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** Taps the shown text: the nearest view around it that reacts to clicks. */
	static void clickText(View root, String text) {
		View v = find(root, text);
		assertTrue("no text " + text, v != null);
		// The search climbs from the text to the first ancestor with a click listener, e.g. from a
		// title up to its list row.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
		// settle runs the main looper, so activities, dialogs and requests started by the click
		// are in place when this returns.
		settle();
	}

	static void clickText(Activity a, String text) {
		clickText(a.getWindow().getDecorView(), text);
	}

	/** Starts the WeChat entry screen that the stand-in WeChat has started with its answer. */
	static Activity wechatAnswers(Activity from) {
		// The answer arrives later, so the started activity is polled for before it is followed.
		waitFor("WeChat", () -> shadowOf(from).peekNextStartedActivity() != null);
		return follow(from);
	}

	static Account user() {
		return Backend.store().byPhone(PHONE);
	}

	/** Notes of the user's ledger entries of one kind and tag, newest first. */
	static List<String> entries(String kind, String tag) {
		List<String> notes = new ArrayList<>();
		for (Ledger.Entry e : Backend.store().ledger.entries(user().uid, kind)) {
			if (e.tag.equals(tag)) {
				// Notes are the amount with trailing zeros stripped, then the note; e.g. 5.00 for
				// a QQ share gives "5 分享到QQ好友：…".
				notes.add(e.amount.stripTrailingZeros().toPlainString() + " " + e.note);
			}
		}
		return notes;
	}

	static JSONObject news(int id) {
		// news_id is stored as a string, so the int id is converted before the lookup.
		return Backend.store().find("articles", "news_id", String.valueOf(id));
	}
}
