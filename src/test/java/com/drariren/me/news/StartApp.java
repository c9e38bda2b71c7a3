/*
 * Resolves the launcher activity from the manifest, then starts it twice. After each start it
 * walks the chain of screens the app opens, at most ten of them, printing each one. Both starts
 * run within one test, so they share the same Backend and preferences, and the second start sees
 * what the first left behind. The last screen reached is drawn into a bitmap and written as a PNG.
 */
package com.drariren.me.news;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (mvn -q test -Dtest=StartApp): the host's part only. It starts the backend stand-in, launches the
 * manifest's launcher activity under Robolectric twice (a first start, then a later one), follows the screens the app's
 * own code opens, prints each with its visible texts, and saves a PNG of the last one as target/last-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void run() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// get(0) takes the first launcher match and throws IndexOutOfBoundsException when there is
		// none.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
		launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		Activity screen = null;
		for (int run = 1; run <= 2; run++) { // a first start, then a later one
			System.out.println("START " + run);
			@SuppressWarnings("unchecked")
			Class<Activity> launcher = (Class<Activity>) Class.forName(info.activityInfo.name);
			screen = start(launcher, launch);
			for (int i = 0; i < 10; i++) {
				// Settles up to 50 times, about 15 s of looper time, while the screen has started
				// nothing yet.
				for (int t = 0; t < 50 && shadowOf(screen).peekNextStartedActivity() == null; t++) {
					settle();
				}
				System.out.println("SCREEN " + screen.getClass().getSimpleName() + ": " + allText(screen));
				// Having started nothing after the wait means the app stays on this screen, so the
				// walk ends.
				if (shadowOf(screen).peekNextStartedActivity() == null) {
					break;
				}
				screen = follow(screen);
			}
		}
		View root = screen.getWindow().getDecorView();
		// Math.max keeps the bitmap at least 1×1 when the decor view has no laid-out size, since
		// createBitmap rejects zero sizes.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// FileOutputStream does not create the target directory, so it must already exist.
		try (FileOutputStream out = new FileOutputStream("target/last-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved target/last-screen.png");
	}
}
