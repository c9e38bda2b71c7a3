/*
 * Shared helpers for the profile tests, built on AppTest. They log a seeded phone in and open the
 * me tab, read that phone's Account from the Backend store, play a started screen through and hand
 * its result back, and answer the gallery pick and crop that an avatar or ID photo needs. The
 * simulated location is static, so noLocation clears it after every test.
 */
package com.drariren.me.news.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.baidu.location.LocationClient;
import com.drariren.me.news.AppTest;
import com.drariren.me.news.activity.MainActivity;
import com.drariren.me.news.stub.Account;
import com.drariren.me.news.stub.Backend;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

/** Helpers of the profile tests: the me tab, results handed back, photos picked from the gallery. */
public abstract class ProfileBase extends AppTest {

	/** the seed user with an empty profile */
	public static final String NEW_PHONE = "13900139000";

	@After
	public void noLocation() {
		LocationClient.setSimulatedLocation(null, null);
	}

	/** Logs the seed user in and opens the me tab. */
	static MainActivity me(String phone) {
		loggedIn(phone);
		// Tab index 2 is the me tab.
		return tab(2);
	}

	/**
	 * Returns the Account object the store holds, so tests can read values the screens saved or
	 * set status fields directly.
	 */
	static Account account(String phone) {
		return Backend.store().byPhone(phone);
	}

	/** Starts the screen that from started and finishes it with run, then hands its result back to from. */
	static Activity forResult(Activity from, Consumer<Activity> run) {
		// Fails the test when the caller's tap started nothing.
		Intent started = next(from);
		assertTrue("nothing started", started != null);
		Activity screen;
		try {
			// The class is taken from the intent's component name and started with that same
			// intent, so its extras arrive unchanged.
			screen = start(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		run.accept(screen);
		// The result is read only once the screen is finishing. receiveResult then delivers the
		// code and intent to the caller's onActivityResult.
		waitFor("result", screen::isFinishing);
		shadowOf(from).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		settle();
		return screen;
	}

	/** A w x h PNG. */
	static byte[] png(int w, int h) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// A new BufferedImage has blank pixels; the tests tell images apart only by their
			// size.
			ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Answers the gallery pick that the screen has just asked for with an image file, then the crop
	 * that follows by writing the cropped image where the screen wants it. Returns those bytes.
	 */
	static byte[] pickPhoto(Activity a, int w, int h) {
		return pickPhoto(a, w, h, Activity.RESULT_OK);
	}

	/** As above, the crop screen closing with that result (the image stays where it was written). */
	static byte[] pickPhoto(Activity a, int w, int h, int cropResult) {
		try {
			Intent pick = next(a);
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
			// The picked image is twice the crop size in each direction, so a test can tell which
			// of the two ended up on screen.
			Files.write(picked.toPath(), png(w * 2, h * 2));
			shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
			Intent crop = next(a);
			assertEquals("com.android.camera.action.CROP", crop.getAction());
			// The crop must be requested on exactly the file that was picked.
			assertEquals(Uri.fromFile(picked), crop.getData());
			Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			byte[] cropped = png(w, h);
			// The output path comes from the screen's own EXTRA_OUTPUT, so its parent directories
			// may not exist yet.
			File file = new File(out.getPath());
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), cropped);
			// The file is written before the result is given, even when cropResult is a cancel.
			shadowOf(a).receiveResult(crop, cropResult, null);
			settle();
			return cropped;
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}
}
