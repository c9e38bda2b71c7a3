/*
 * Covers shake-to-sign-in and the sign-in calendar. A simulated accelerometer is added before the
 * shake screen opens; then a single sensor event, or a tap, signs the user in. After that the
 * shake screen finishes and starts SinginActivity. The calendar shows a first-sign dialog, then
 * after a delay a promoted-task dialog whose buttons open the task or the task list. Balances and
 * sign-in entries are read from or written to the store's ledger under its lock.
 */
package com.drariren.me.news.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drariren.me.news.R;
import com.drariren.me.news.activity.MissionDetailsActivity;
import com.drariren.me.news.activity.MissionListActivity;
import com.drariren.me.news.activity.ShakeAndShakeActivity;
import com.drariren.me.news.activity.SinginActivity;
import com.drariren.me.news.stub.Account;
import com.drariren.me.news.stub.Backend;
import com.drariren.me.news.stub.Ledger;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.math.BigDecimal;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Shake to sign in (ShakeAndShakeActivity) and the sign-in calendar (SinginActivity). */
public class SignTest extends DailyBase {

	private static String balance(Account a) {
		synchronized (Backend.store()) {
			return Ledger.money(Backend.store().ledger.balance(a.uid, Ledger.MONEY));
		}
	}

	/** The days marked on the calendar. */
	private static List<String> marked(View v) {
		// Walks the views depth first, in child order, collecting the date text next to each
		// visible date_icon. A matched icon's own children are not searched.
		List<String> days = new ArrayList<>();
		if (v.getId() == R.id.date_icon && v.getVisibility() == View.VISIBLE) {
			days.add(((TextView) ((View) v.getParent()).findViewById(R.id.date)).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				days.addAll(marked(((ViewGroup) v).getChildAt(i)));
			}
		}
		return days;
	}

	/** The promoted task's dialog, once it shows. */
	private static View taskDialog() {
		// Waits for a showing dialog that holds mission_title, so the earlier first-sign dialog
		// does not count.
		waitFor("the task dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.mission_title) != null);
		return dialog();
	}

	@Test
	public void shakeSignsInOnceADay() {
		Account a = loggedIn(PHONE);
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The sensor is added before the screen opens, so a sensor of this type is registered by
		// the time the screen looks for one.
		shadowOf(sensors).addSensor(accelerometer);
		Activity shake = openGrid(earnTab(), 3);
		assertTrue(shake instanceof ShakeAndShakeActivity);

		// a shake: about 3 g
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {28f, 6f, 9.8f}).build());
		waitFor("the sign-in animation", shake::isFinishing);
		assertEquals("签到成功！", toast());
		assertEquals(SinginActivity.class.getName(), next(shake).getComponent().getClassName());
		assertEquals("9.10", balance(a)); // 8.50 + 0.10 a day + 0.50 for the first sign-in

		// a second sign-in the same day, by a tap, is refused
		ShakeAndShakeActivity again = start(ShakeAndShakeActivity.class);
		click(again, R.id.singin_btn);
		waitFor("the sign-in animation", again::isFinishing);
		assertEquals("今天已经签到过了，明天再来吧", toast());
		assertEquals("9.10", balance(a));
	}

	/** A finger tap on the view, which a view that is not clickable ignores. */
	private static void touch(View v) {
		// Both events are sent at the same time at point (1,1) inside the view. Unlike
		// performClick, dispatchTouchEvent respects whether the view is clickable.
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			MotionEvent e = MotionEvent.obtain(t, t, action, 1, 1, 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
		settle();
	}

	@Test
	public void calendarMarksTodayAndPromotesATask() {
		loggedIn(PHONE);
		ShakeAndShakeActivity shake = start(ShakeAndShakeActivity.class);
		touch(shake.findViewById(R.id.singin_btn));
		touch(shake.findViewById(R.id.singin_btn)); // a second tap during the animation does nothing
		waitFor("the sign-in animation", shake::isFinishing);
		assertEquals("签到成功！", toast());
		// Once the shake screen finishes, none of the dialogs it showed is still showing.
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		SinginActivity sign = (SinginActivity) follow(shake);
		assertEquals("￥0.10", text(sign, R.id.money_day));
		assertEquals("￥0.10", text(sign, R.id.money_month));
		// Only today's day of the month is marked.
		assertEquals(Collections.singletonList(String.valueOf(LocalDate.now().getDayOfMonth())),
				marked(sign.findViewById(R.id.mFCalendarView)));
		assertTrue(texts(dialog()).contains("首次签到成功，奖励0.50元和10积分"));

		// the first-sign dialog closes itself, then the promoted task shows; its button opens the task
		View task = taskDialog();
		assertEquals(Arrays.asList("夏日饮品转发", "任务单价：0.20元/次", "立即参与", "更多任务>"), texts(task));
		tap(task, R.id.left_bt);
		Intent detail = next(sign);
		assertEquals(MissionDetailsActivity.class.getName(), detail.getComponent().getClassName());
		// The left button opens the promoted task, 101, and finishes the calendar.
		assertEquals(101L, detail.getLongExtra("missionId", 0));
		assertTrue(sign.isFinishing());
	}

	@Test
	public void calendarPagesByMonth() {
		Account a = loggedIn(PHONE);
		// Adds a 0.10 sign entry dated the 15th of last month at noon local time, in epoch
		// milliseconds, before the calendar loads.
		LocalDate day = LocalDate.now().minusMonths(1).withDayOfMonth(15);
		synchronized (Backend.store()) {
			Backend.store().ledger.add(a.uid, Ledger.MONEY, new BigDecimal("0.10"), "sign", "每日签到",
					day.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
		}
		SinginActivity sign = start(SinginActivity.class);
		View calendar = sign.findViewById(R.id.mFCalendarView);
		// The current month has no sign-in, so its total is 0.00 and no day is marked.
		assertEquals("￥0.00", text(sign, R.id.money_month));
		assertEquals(Collections.emptyList(), marked(calendar));
		tap(taskDialog(), R.id.close_bt);

		// the month before: its own sign-ins, and no task dialog again
		tap(calendar, R.id.previous);
		waitFor("last month's sign-ins", () -> marked(calendar).equals(Collections.singletonList("15")));
		assertEquals("￥0.10", text(sign, R.id.money_month));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // past the task dialog's delay
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// on a new visit, the task dialog's other button: more tasks
		SinginActivity again = start(SinginActivity.class);
		tap(taskDialog(), R.id.right_bt);
		Intent more = next(again);
		assertEquals(MissionListActivity.class.getName(), more.getComponent().getClassName());
		// The right button opens the task list with mission_type 2 and finishes the calendar.
		assertEquals(2, more.getIntExtra("mission_type", 0));
		assertTrue(again.isFinishing());
	}
}
