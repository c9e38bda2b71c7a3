/*
 * Covers the identity check reached from the me tab. authenticate opens the check for a phone, and
 * photo fills one ID card frame through gallery and crop. The tests then submit and read the
 * Account that the Backend store keeps for that phone. The account's identityAuth decides which
 * screen opens: -2 gives the checking state, -1 the rejected screen with its reason, and 1
 * IdentificationInfoActivity. A refused submit leaves -3.
 */
package com.drariren.me.news.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;

import com.drariren.me.news.R;
import com.drariren.me.news.activity.AuthenticateActivity;
import com.drariren.me.news.activity.IdentificationInfoActivity;
import com.drariren.me.news.activity.MainActivity;
import com.drariren.me.news.stub.Account;
import com.drariren.me.news.stub.Backend;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 3: the identity check (me tab → 身份认证). */
public class IdentityTest extends ProfileBase {

	static final String ID_NUM = "11010519491231002X";

	/**
	 * Logs in, taps authen_person on the me tab and returns the screen that tap started.
	 */
	static Activity authenticate(String phone) {
		MainActivity main = me(phone);
		click(main, R.id.authen_person);
		return follow(main);
	}

	/** Taps a photo frame, picks 来自相册 and answers gallery and crop. */
	static byte[] photo(Activity a, int frame) {
		click(a, frame);
		ShadowDialog.getLatestDialog().findViewById(R.id.photoBtn).performClick();
		// Each frame gets an 8x5 crop, and the returned bytes are later compared with what was
		// uploaded.
		return pickPhoto(a, 8, 5);
	}

	@Test
	public void bothPhotosUploadedAndSubmitted() {
		Activity auth = authenticate(PHONE);
		type(auth, R.id.id_card_edit, ID_NUM);
		byte[] front = photo(auth, R.id.authentication_positive_img);
		// The chosen photo is set as the frame's background, not as its image drawable.
		assertTrue(auth.findViewById(R.id.authentication_positive_img).getBackground() instanceof BitmapDrawable);
		byte[] back = photo(auth, R.id.authentication_negative_img);
		click(auth, R.id.submit);
		Account a = account(PHONE);
		// After a successful submit the account holds -2, the same value statusDecidesTheScreen
		// uses for the checking state.
		waitFor("submit", () -> a.identityAuth == -2);
		assertEquals(ID_NUM, a.identityNum);
		assertTrue(a.identityPic1.endsWith("-positive.jpg") && a.identityPic2.endsWith("-negative.jpg"));
		String base = Backend.url();
		// Front and back are stored under separate keys. The base URL is cut off each picture URL
		// to look them up.
		assertArrayEquals(front, Backend.store().files.get(a.identityPic1.substring(base.length())));
		assertArrayEquals(back, Backend.store().files.get(a.identityPic2.substring(base.length())));
		settle();
		assertEquals("信息上传成功...", ShadowToast.getTextOfLatestToast());
		// the screen now shows the review step
		assertTrue(auth.findViewById(R.id.id_card_edit) == null);
		// Once the review step shows, the ID field is gone from the view tree but the title stays
		// 身份认证.
		assertEquals("身份认证", text(auth, R.id.title));
	}

	@Test
	public void cancelledCameraLeadsToNoCrop() {
		// Marks external storage as mounted and registers a camera activity for
		// ACTION_IMAGE_CAPTURE, so the camera button has something to start.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.example.camera";
		camera.activityInfo.name = "com.example.camera.Capture";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		Activity auth = authenticate(PHONE);
		click(auth, R.id.authentication_positive_img);
		ShadowDialog.getLatestDialog().findViewById(R.id.cameraBtn).performClick();
		Intent capture = next(auth);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// After a cancelled capture no crop may be requested, so next must find nothing started.
		shadowOf(auth).receiveResult(capture, Activity.RESULT_CANCELED, null);
		settle();
		assertNull(next(auth));
	}

	@Test
	public void submitChecks() {
		Activity auth = authenticate(PHONE);
		// The checks run in order: a missing number first, then a missing front photo. Only with
		// both photos does the number reach the server, which refuses one that differs from ID_NUM
		// only in its last character.
		click(auth, R.id.submit);
		assertEquals("请输入身份证...", ShadowToast.getTextOfLatestToast());
		type(auth, R.id.id_card_edit, "110105194912310021");
		click(auth, R.id.submit);
		assertEquals("请上传身份证正面图片。。。。", ShadowToast.getTextOfLatestToast());
		photo(auth, R.id.authentication_positive_img);
		photo(auth, R.id.authentication_negative_img);
		click(auth, R.id.submit);
		// The refusal is a server answer, so the test waits for it; the server also sets
		// identityAuth to -3.
		waitFor("refusal", () -> "身份证号码不正确".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(-3, account(PHONE).identityAuth);
	}

	@Test
	public void statusDecidesTheScreen() {
		Account a = account(PHONE);
		// identityAuth is changed on the same Account object between openings, so each
		// authenticate call sees the new status.
		a.identityAuth = -2;
		Activity checking = authenticate(PHONE);
		assertEquals(AuthenticateActivity.AUTHENTICATE_CHECKING, checking.getIntent().getIntExtra("authenticate_state", -1));
		assertTrue(checking.findViewById(R.id.id_card_edit) == null);

		a.identityAuth = -1;
		a.reason = "照片不清晰";
		Activity rejected = authenticate(PHONE);
		// The support numbers load after the screen opens, so the first one is polled for.
		waitFor("support lines", () -> text(rejected, R.id.tel1).equals("0755-86000000"));
		assertEquals("400-800-0000", text(rejected, R.id.tel2));
		assertEquals("原因:照片不清晰", text(rejected, R.id.reason));

		a.identityAuth = 1;
		Activity verified = authenticate(PHONE);
		assertEquals(IdentificationInfoActivity.class, verified.getClass());
	}
}
