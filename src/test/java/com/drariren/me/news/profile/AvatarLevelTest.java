/*
 * Checks the avatar upload on the me tab and the level page. The avatar tests tap the avatar,
 * choose the gallery button, and let pickPhoto answer both the pick and the crop. A finished crop
 * must land byte for byte in Backend.store().files and be shown; a cancelled one must leave
 * headIMG unchanged. The level tests read the level, experience and links that come from the
 * seeded account and its ledger.
 */
package com.drariren.me.news.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.drariren.me.news.R;
import com.drariren.me.news.activity.InfoActivity;
import com.drariren.me.news.activity.MainActivity;
import com.drariren.me.news.activity.PopularizeActivity;
import com.drariren.me.news.activity.VipGradeActivity;
import com.drariren.me.news.stub.Account;
import com.drariren.me.news.stub.Backend;
import com.drariren.me.news.stub.Ledger;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

/** Jobs 4 and 5: the avatar on the me tab and the level page. */
public class AvatarLevelTest extends ProfileBase {

	@Test
	public void avatarUploadShowsOnMeTab() {
		MainActivity main = me(PHONE);
		click(main, R.id.icon_person);
		ShadowDialog.getLatestDialog().findViewById(R.id.photoBtn).performClick();
		// pickPhoto returns the 6x4 PNG it wrote as the crop output, and those bytes are what the
		// server must hold.
		byte[] cropped = pickPhoto(main, 6, 4);
		Account a = account(PHONE);
		waitFor("upload", () -> a.headIMG.endsWith("-pictemp.jpg"));
		// headIMG holds a full URL. Cutting off Backend.url() leaves the key the store filed the
		// upload under.
		assertArrayEquals(cropped, Backend.store().files.get(a.headIMG.substring(Backend.url().length())));
		ImageView icon = (ImageView) main.findViewById(R.id.icon_person);
		// A width of 6 proves the shown bitmap is the cropped image. The picked image is twice
		// that size, 12x8.
		waitFor("avatar shown", () -> icon.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 6);
		assertEquals("头像上传成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancelledCropUploadsNothing() {
		MainActivity main = me(PHONE);
		Account a = account(PHONE);
		String before = a.headIMG;
		click(main, R.id.icon_person);
		// pickPhoto still writes the cropped file before answering RESULT_CANCELED. The screen
		// must therefore go by the result code, not by finding a file at its output path.
		ShadowDialog.getLatestDialog().findViewById(R.id.photoBtn).performClick();
		// the crop screen is left with back, an earlier photo still lying where it would have written
		pickPhoto(main, 6, 4, Activity.RESULT_CANCELED);
		settle();
		assertEquals(before, a.headIMG);
		// The test also accepts no toast at all, as long as the success text is not shown.
		assertTrue(ShadowToast.getTextOfLatestToast() == null || !ShadowToast.getTextOfLatestToast().equals("头像上传成功！"));
	}

	/**
	 * Returns the class name of the component in the intent that the activity started last, as
	 * next returns it.
	 */
	static String started(Activity a) {
		return next(a).getComponent().getClassName();
	}

	@Test
	public void levelPageShowsLevelAndLinks() {
		MainActivity main = me(PHONE);
		click(main, R.id.info_layout);
		Intent open = next(main);
		// The intent from the me tab is kept so the level page can be started again later with the
		// same extras.
		Activity vip = start(VipGradeActivity.class, open);
		assertEquals("新闻达人", text(vip, R.id.name));
		assertEquals("白银会员", text(vip, R.id.grade));
		// Experience is filled in after the page opens, so the test polls until it reads 120/500.
		waitFor("exp", () -> text(vip, R.id.exp).equals("120/500  EXP"));
		// the profile is not complete yet
		assertEquals(View.VISIBLE, vip.findViewById(R.id.unfinished_img).getVisibility());
		// allText gathers every text on the page, so the diamond level row is found wherever it
		// sits.
		assertTrue(allText(vip).contains("钻石会员 | 升级条件:积分达到2000 | 特权:*转发收益比20%"));

		click(vip, R.id.perfect_userInfo_layout);
		assertEquals(InfoActivity.class.getName(), started(vip));
		click(vip, R.id.transpond_layout);
		Intent earn = next(vip);
		assertEquals(MainActivity.class.getName(), earn.getComponent().getClassName());
		// The transpond link reopens MainActivity on page 1 and finishes the level page. A fresh
		// copy is then started to check the invite link the same way.
		assertEquals(1, earn.getIntExtra("page", 0));
		assertTrue(vip.isFinishing());
		Activity again = start(VipGradeActivity.class, open);
		click(again, R.id.invite_layout);
		assertEquals(PopularizeActivity.class.getName(), started(again));
		assertTrue(again.isFinishing());
	}

	@Test
	public void expBarReachesFewPoints() {
		Account a = account(NEW_PHONE);
		// A 10 point sign-in entry is written before the me tab opens. For the account with an
		// empty profile, the bar then reads 10 out of 100.
		Backend.store().ledger.add(a.uid, Ledger.POINT, new BigDecimal(10), "sign", "签到");
		MainActivity main = me(NEW_PHONE);
		waitFor("exp bar", () -> text(main, R.id.experience_text).equals("10/100 EXP"));
	}
}
