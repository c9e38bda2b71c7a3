/*
 * Walks the profile wizard from PerfectLocationActivity to the interests step, starting each step
 * from the intent the previous one launched. It then checks what the final submit saves. Grid
 * steps are filled by choose, which waits until every choice from the server is laid out before
 * tapping. In the first test the submit returns to MainActivity page 3. With the ISREGISTER
 * preference set to true it goes on to PhoneAuthorize instead. Both paths save the interests as
 * ids, each followed by a comma.
 */
package com.drariren.me.news.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.RadioButton;

import com.baidu.location.LocationClient;
import com.drariren.me.news.R;
import com.drariren.me.news.activity.MainActivity;
import com.drariren.me.news.activity.PerfectHobbyActivity;
import com.drariren.me.news.activity.PerfectLocationActivity;
import com.drariren.me.news.activity.PhoneAuthorize;
import com.drariren.me.news.stub.Account;
import com.drariren.me.news.stub.Backend;
import com.drariren.me.news.stub.Ledger;

import org.junit.Test;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Year;

/** Job 2: the profile wizard, location → birthday → sex → industry → income → education → interests. */
public class WizardTest extends ProfileBase {

	/** Waits for the step's choices (comm/enumlist) and taps the given ones. */
	static void choose(Activity step, int... items) {
		GridView grid = (GridView) step.findViewById(R.id.gridview);
		// The adapter is filled after a request. Items can be clicked only once a child view
		// exists for every entry.
		waitFor("choices", () -> grid.getAdapter() != null && grid.getChildCount() == grid.getAdapter().getCount());
		for (int i : items) {
			shadowOf(grid).performItemClick(i);
		}
	}

	/**
	 * Picks one choice, taps next and returns the screen that the step started.
	 */
	static Activity nextStep(Activity step, int item) {
		choose(step, item);
		click(step, R.id.next);
		return follow(step);
	}

	@Test
	public void wizardCompletesTheProfile() {
		loggedIn(NEW_PHONE);
		LocationClient.setSimulatedLocation("浙江省", "杭州市");
		// the new-user task list opens it by class name, without extras
		Activity step = start(PerfectLocationActivity.class);
		// Tapping the text asks for the location, which fills in 浙江省-杭州市. Before that, next is
		// refused, as nextWaitsForTheLocation shows.
		click(step, R.id.text);
		assertEquals("浙江省-杭州市", text(step, R.id.text));
		click(step, R.id.next);
		step = follow(step);
		click(step, R.id.birthday_click);
		// Confirming without turning the wheels keeps the default date, January 1st twenty years
		// back.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		click(step, R.id.next);
		step = follow(step);
		((RadioButton) step.findViewById(R.id.woman)).setChecked(true);
		click(step, R.id.next);
		// Industry item 0, income item 1 and education item 3 are saved as ids "1", "2" and "4",
		// each one above its index. Interests 0 and 2 become "1,3,".
		step = nextStep(follow(step), 0);
		step = nextStep(step, 1);
		step = nextStep(step, 3);
		choose(step, 0, 2);
		click(step, R.id.next);
		waitFor("submit", step::isFinishing);

		Intent main = next(step);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(3, main.getIntExtra("page", 0));
		Account a = account(NEW_PHONE);
		assertEquals("浙江省", a.province);
		assertEquals("杭州市", a.city);
		assertEquals((Year.now().getValue() - 20) + "-01-01", a.birthday);
		assertEquals(2, a.sex);
		assertEquals("1", a.industry);
		assertEquals("2", a.income);
		assertEquals("4", a.education);
		assertEquals("1,3,", a.hobby);
		// the completed profile pays the new-user task
		assertEquals("1.00", Ledger.money(Backend.store().ledger.balance(a.uid, Ledger.MONEY)));
		// Money is compared as formatted by Ledger.money, to two places; points are read from the
		// store for the account.
		assertEquals(50, Backend.store().points(a));
	}

	@Test
	public void nextWaitsForTheLocation() {
		loggedIn(NEW_PHONE);
		Activity step = start(PerfectLocationActivity.class);
		click(step, R.id.next);
		assertEquals("请先定位才可点击下一步", ShadowToast.getTextOfLatestToast());
		assertNull(next(step));
	}

	@Test
	public void newUserGoesOnToThePhoneCheck() {
		loggedIn(NEW_PHONE);
		// With ISREGISTER true in the drariren preferences, finishing the wizard goes to the phone
		// check instead of MainActivity.
		PreferenceHelper.write(RuntimeEnvironment.getApplication(), "drariren", "ISREGISTER", true);
		// as PerfectEducationActivity opens the last step
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PerfectHobbyActivity.class)
				.putExtra("sex", 1).putExtra("industryID", "2").putExtra("incomeID", "3").putExtra("educationID", "4")
				.putExtra("birthday", "1995-05-05").putExtra("province", "广东省").putExtra("city", "广州市");
		// The extras carry everything the earlier steps collected, so this step alone can submit
		// the whole profile.
		Activity step = start(PerfectHobbyActivity.class, intent);
		// There are six taps against a limit of five. The sixth is refused and only the first five
		// ids are saved.
		choose(step, 0, 1, 2, 3, 4, 5);
		assertEquals("最多选择5项", ShadowToast.getTextOfLatestToast());
		click(step, R.id.next);
		waitFor("submit", step::isFinishing);
		Intent phone = next(step);
		assertEquals(PhoneAuthorize.class.getName(), phone.getComponent().getClassName());
		assertEquals("perfect", phone.getStringExtra("type"));
		assertEquals("1,2,3,4,5,", account(NEW_PHONE).hobby);
	}
}
