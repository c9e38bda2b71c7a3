/*
 * Exercises the profile screen opened from the me tab and each editor it launches. The nickname
 * editor returns a result; sex, birthday, income and education use dialogs; industry and interests
 * are separate screens; the city comes from a simulated location. Each change is checked both on
 * the screen and on the Account held by the Backend store. Most checks go through waitFor, because
 * saving is asynchronous.
 */
package com.drariren.me.news.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.baidu.location.LocationClient;
import com.drariren.me.news.R;
import com.drariren.me.news.activity.MainActivity;
import com.drariren.me.news.activity.SelectIndustryActivity;
import com.drariren.me.news.stub.Account;
import com.drariren.me.news.widget.wheelview.WheelView;

import org.junit.Test;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Year;

/** Job 1: the profile screen (me tab → 个人资料) and its editors. */
public class InfoTest extends ProfileBase {

	/**
	 * Opens the me tab for that phone, taps info_person and returns the profile screen that tap
	 * started.
	 */
	static Activity info(String phone) {
		MainActivity main = me(phone);
		click(main, R.id.info_person);
		return follow(main);
	}

	@Test
	public void nicknameEditShowsOnReload() {
		Activity info = info(PHONE);
		assertEquals("新闻达人", text(info, R.id.name_text_info));
		assertEquals("男", text(info, R.id.sex_text_redact));
		assertEquals("1990-06-15", text(info, R.id.birthday_text_redact));
		assertEquals("广东省-深圳市", text(info, R.id.city_text_redact));
		click(info, R.id.name_info);
		// forResult runs the editor, waits for it to finish and hands its result back, after which
		// the profile screen reloads the name.
		forResult(info, edit -> {
			assertEquals("新闻达人", text(edit, R.id.text_edit));
			type(edit, R.id.text_edit, "晨读者");
			click(edit, R.id.edit_btn);
		});
		waitFor("reload", () -> text(info, R.id.name_text_info).equals("晨读者"));
		assertEquals("晨读者", account(PHONE).userName);
		assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyNicknameIsRefused() {
		Activity info = info(PHONE);
		click(info, R.id.name_info);
		Activity edit = follow(info);
		// An empty nickname is refused with a toast. The editor stays open and the account keeps
		// its old name.
		type(edit, R.id.text_edit, "");
		click(edit, R.id.edit_btn);
		waitFor("refusal", () -> "昵称长度为1-16个字".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(edit.isFinishing());
		assertEquals("新闻达人", account(PHONE).userName);
	}

	@Test
	public void birthdayOnTheLastDayOfAShorterMonth() {
		Activity info = info(PHONE);
		click(info, R.id.birthday_redact);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// the 31st, then the month wheel turned to February
		((WheelView) dialog.findViewById(R.id.day)).setCurrentItem(30);
		// The month wheel is turned to item 1, February, after the day wheel was set to the 31st.
		WheelView month = dialog.findViewById(R.id.month);
		month.setCurrentItem(1);
		// The touch sequence drags the month wheel down and back, then releases it, so the wheel's
		// scroll handling runs. The wheel must come to rest on February again.
		long t = SystemClock.uptimeMillis();
		month.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		month.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 40, 0));
		month.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 10, 10, 0));
		month.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, 10, 10, 0));
		settle();
		assertEquals(1, month.getCurrentItem());
		dialog.findViewById(R.id.confirm).performClick();
		// February 1990 has 28 days, so confirming turns the 31st into the 28th.
		assertEquals("1990-02-28", text(info, R.id.birthday_text_redact));
		waitFor("birthday saved", () -> "1990-02-28".equals(account(PHONE).birthday));
	}

	@Test
	public void dialogEditsAreSaved() {
		Activity info = info(NEW_PHONE);
		Account a = account(NEW_PHONE);
		click(info, R.id.sex_redact);
		// Tapping cameraBtn in the sex dialog picks 女, which the account stores as 2.
		ShadowDialog.getLatestDialog().findViewById(R.id.cameraBtn).performClick();
		waitFor("sex", () -> text(info, R.id.sex_text_redact).equals("女"));
		assertEquals(2, a.sex);

		// no birthday yet: the wheel starts at January 1st twenty years ago
		String born = (Year.now().getValue() - 20) + "-01-01";
		// Using Year.now() keeps the expected default date right in whatever year the test runs.
		click(info, R.id.birthday_redact);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		waitFor("birthday", () -> born.equals(a.birthday));
		assertEquals(born, text(info, R.id.birthday_text_redact));
		settle();

		click(info, R.id.income_redact);
		Dialog income = ShadowDialog.getLatestDialog();
		WheelView wheel = (WheelView) income.findViewById(R.id.income);
		// after two reloads the wheel still holds the 5 options once: up from the first is the last
		wheel.setCurrentItem(-1);
		// Asking for -1 on a wheel of 5 items wraps round to item 4. That holds only if reloading
		// the dialog did not add the options a second time.
		assertEquals(4, wheel.getCurrentItem());
		wheel.setCurrentItem(2);
		income.findViewById(R.id.confirm).performClick();
		waitFor("income", () -> text(info, R.id.income_text_redact).equals("5000-8000元"));
		// Item 2 shows 5000-8000元 and is saved as id "3", one above its index. Education item 3
		// likewise saves "4".
		assertEquals("3", a.income);

		click(info, R.id.education_redact);
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.pop_layout)).performItemClick(3);
		waitFor("education", () -> text(info, R.id.education_text_redact).equals("本科"));
		assertEquals("4", a.education);
	}

	@Test
	public void industryAndInterestsScreens() {
		Activity info = info(PHONE);
		click(info, R.id.industry_redact);
		forResult(info, s -> shadowOf((ListView) s.findViewById(R.id.list_industry)).performItemClick(1));
		waitFor("industry", () -> text(info, R.id.industry_text_redact).equals("金融"));
		assertEquals("2", account(PHONE).industry);
		// opened only to pick one (tag 1): the choice goes back to the screen that asked
		Activity pick = start(SelectIndustryActivity.class, new Intent(info, SelectIndustryActivity.class).putExtra("tag", 1));
		// Started with extra tag 1, the industry screen sets a result holding industryID instead
		// of saving. Item 2 gives "3".
		shadowOf((ListView) pick.findViewById(R.id.list_industry)).performItemClick(2);
		assertEquals("3", shadowOf(pick).getResultIntent().getStringExtra("industryID"));

		click(info, R.id.hobby_redact);
		forResult(info, s -> {
			ListView list = (ListView) s.findViewById(R.id.list_interest);
			// There are six taps against a limit of five. The sixth is refused with a toast, and
			// the saved hobby string holds five ids, each followed by a comma.
			for (int i = 0; i < 6; i++) {
				shadowOf(list).performItemClick(i);
			}
			assertEquals("最多选择5项", ShadowToast.getTextOfLatestToast());
			// refused once (the session had ended), then confirmed again
			Account a = account(PHONE);
			String token = a.token;
			// With an empty token the server refuses the confirm with 请先登录. The token is restored
			// before the second confirm.
			a.token = "";
			click(s, R.id.btn_interest);
			waitFor("refusal", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
			a.token = token;
			click(s, R.id.btn_interest);
		});
		waitFor("interests", () -> text(info, R.id.hobby_text_redact).equals("新闻,娱乐,科技,财经,体育"));
		assertEquals("1,2,3,4,5,", account(PHONE).hobby);
	}

	@Test
	public void cityComesFromLocation() {
		Activity info = info(PHONE);
		// The simulated location must be set before the city row is tapped. The province is also
		// written to the drariren preferences under is_location.
		LocationClient.setSimulatedLocation("浙江省", "杭州市");
		click(info, R.id.city_redact);
		waitFor("area saved", () -> "杭州市".equals(account(PHONE).city));
		assertEquals("浙江省", account(PHONE).province);
		assertEquals("浙江省-杭州市", text(info, R.id.city_text_redact));
		assertEquals("浙江省", PreferenceHelper.readString(info, "drariren", "is_location", ""));

		// a place reported without its city
		LocationClient.setSimulatedLocation("北京市", "");
		// A province reported with an empty city is saved as it stands: 北京市 and an empty city.
		click(info, R.id.city_redact);
		waitFor("area saved", () -> "北京市".equals(account(PHONE).province));
		assertEquals("", account(PHONE).city);
	}
}
