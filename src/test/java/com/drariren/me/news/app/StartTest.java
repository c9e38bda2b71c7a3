/*
 * Launches WelcomeActivity the way the launcher does, then follows it to the screen it opens. The
 * first launch leads to LeadActivity. Later launches lead to SplashAdActivity when the store holds
 * a "splash" entry, and to MainActivity when it does not. The ad's countdown is driven by
 * advancing the main looper's clock.
 */
package com.drariren.me.news.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.drariren.me.news.AppTest;
import com.drariren.me.news.R;
import com.drariren.me.news.activity.LeadActivity;
import com.drariren.me.news.activity.MainActivity;
import com.drariren.me.news.activity.SplashAdActivity;
import com.drariren.me.news.activity.WelcomeActivity;
import com.drariren.me.news.stub.Backend;

import org.junit.Test;

import java.time.Duration;

/** The app's start: guide on the first start, splash ad (or none) on later starts. */
public class StartTest extends AppTest {

	/** Starts WelcomeActivity as the launcher does and returns the screen it opens. */
	private static Activity launch() {
		WelcomeActivity welcome = start(WelcomeActivity.class);
		// Welcome moves on asynchronously, so the test waits until it is finishing before follow
		// reads the activity it started.
		waitFor("welcome to move on", welcome::isFinishing);
		return follow(welcome);
	}

	@Test
	public void firstStartShowsGuideOnce() {
		Activity guide = launch();
		assertTrue(guide instanceof LeadActivity);
		click(guide, R.id.shut);
		assertEquals(MainActivity.class.getName(), next(guide).getComponent().getClassName());

		// the next start has no guide (with the seed's splash ad it shows the ad)
		assertTrue(launch() instanceof SplashAdActivity);
	}

	@Test
	public void laterStartShowsAdThenHome() {
		launch().finish(); // the guide: the first start is over
		Activity ad = launch();
		assertTrue(ad instanceof SplashAdActivity);
		ImageView image = (ImageView) ad.findViewById(R.id.ad_iv);
		assertTrue("ad image shown", image.getDrawable() instanceof BitmapDrawable);
		// The countdown starts at 3 seconds and drops one per second. After 2 seconds it shows
		// "1s"; after 2 more the ad has finished and started home.
		assertEquals("3s", text(ad, R.id.time));

		// tapping the ad opens its page; the count goes on
		click(ad, R.id.ad_iv);
		Intent page = next(ad);
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(Backend.url() + "article/index-article-integral.html", page.getDataString());
		// The count keeps running after the ad tap, because the tap only starts a view intent for
		// the ad's page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("1s", text(ad, R.id.time));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(ad.isFinishing());
		assertEquals(MainActivity.class.getName(), next(ad).getComponent().getClassName());

		// skip goes home at once
		Activity again = launch();
		// Skip finishes the ad at once and starts MainActivity, without waiting for the count.
		click(again, R.id.skip_bt);
		assertTrue(again.isFinishing());
		assertEquals(MainActivity.class.getName(), next(again).getComponent().getClassName());
	}

	@Test
	public void laterStartWithoutAdOpensHome() {
		launch().finish();
		synchronized (Backend.store()) {
			// Removing "splash" under the lock leaves no ad to serve, so the launch goes straight
			// home.
			Backend.store().data.remove("splash");
		}
		Activity home = launch();
		assertTrue(home instanceof MainActivity);
	}
}
