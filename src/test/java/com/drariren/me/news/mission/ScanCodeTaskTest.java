/*
 * Drives the type-12 scan-code task: opening mission 110, picking exactly five of six grid images,
 * then sharing them with the QR code after the area check. The task is made area-limited by
 * editing the Backend store first, so the share asks for a location; LocationClient's simulated
 * location answers it and is always reset in a finally block. The test ends on the screen's
 * result, the share payment in the ledger and the composed image file on external storage.
 */
package com.drariren.me.news.mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.drariren.me.news.R;
import com.drariren.me.news.activity.ScanCodeMissionActivity;
import com.drariren.me.news.stub.Account;
import com.drariren.me.news.stub.Backend;
import com.baidu.location.LocationClient;

import org.junit.Test;
import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.utils.FileUtils;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigDecimal;

/** Job 7: the scan-code task (type 12): pick 5 images, take it, share them with the QR code as one image. */
public class ScanCodeTaskTest extends MissionTest {

	/**
	 * Reads the resource id the row's selected-mark drawable was created from, telling a picked
	 * row from an unpicked one.
	 */
	static int mark(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.selected)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void pickFiveTakeAndShareThePuzzle() throws Exception {
		Account user = loggedIn("13900139000"); // no province yet
		synchronized (Backend.store()) {
			// Giving the task an area makes the share require a location first.
			Backend.store().find("tasks", "ads_id", "110").put("ads_area", "广东省");
		}
		// as TMUtile.startMissionDetailUI opens a type-12 task
		Activity task = start(ScanCodeMissionActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ScanCodeMissionActivity.class).putExtra("missionId", 110L));
		GridView grid = (GridView) task.findViewById(R.id.images_table);
		waitFor("the images", () -> grid.getAdapter().getCount() == 6);
		assertEquals("扫码关注有礼", text(task, R.id.mission_title));
		assertEquals("单价：1.10元/次", text(task, R.id.price));
		assertEquals("有效区域：广东省", text(task, R.id.area));

		click(task, R.id.share_tv);
		assertEquals("请任选5张图片...", ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < 6; i++) {
			tap(grid, i);
		}
		// Tapping all six picks five; the sixth tap is refused with this toast.
		assertEquals("亲，够了*_*", ShadowToast.getTextOfLatestToast());
		// a row that shows a picked image, bound again to the sixth (not picked), shows it unpicked
		View row = grid.getAdapter().getView(0, null, grid);
		grid.performItemClick(row, 0, 0);
		// Two taps on a picked row unpick and pick it again, leaving it picked.
		grid.performItemClick(row, 0, 0);
		assertEquals(R.drawable.item_yes_selected, mark(row));
		// Reusing that view as convertView for the unpicked sixth image must reset its mark, not
		// keep the old one.
		assertEquals(R.drawable.item_not_selected, mark(grid.getAdapter().getView(5, row, grid)));
		// The shared image is built from the cached pictures, so the fifth image and the QR code
		// must be loaded first.
		waitFor("the images loaded", () -> new KJBitmap().getMemoryCache(Backend.url() + "img/ads/110-5.png") != null
				&& new KJBitmap().getMemoryCache(Backend.url() + "img/ads/110-qrcode.png") != null);

		// an area task asks to locate first: cancel, then locate
		click(task, R.id.share_tv);
		assertEquals("该任务限定区域，请先定位", dialogText(R.id.exit_text));
		dialogClick(R.id.quxiao);
		assertTrue("cancel closes it", !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Province without a city: the locate step still counts as done.
		LocationClient.setSimulatedLocation("广东省", ""); // a location without a city still locates
		try {
			click(task, R.id.share_tv);
			dialogClick(R.id.login);
			shareTo("QQ好友");
		} finally {
			LocationClient.setSimulatedLocation(null, null);
		}
		waitFor("the share paid", () -> shadowOf(task).getResultCode() == 100);
		assertEquals(110L, shadowOf(task).getResultIntent().getLongExtra("missionId", 0));
		// The user earns the task's unit price, 1.10, as a share payment.
		assertEquals(new BigDecimal("1.10"), paid(user.uid, "share"));
		File puzzle = new File(FileUtils.getSDCardPath() + "/com.TouchwavesDev.drariren/cache/tuwen/puzzle_bitmap.jpg");
		assertTrue(puzzle.length() > 0);
	}
}
