// Stand-in for the KJFrame library (org.kymjs.kjframe): only what this app calls.
package org.kymjs.kjframe.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import android.graphics.Bitmap;
import android.os.Environment;

/** External storage helpers. */
public final class FileUtils {

	private FileUtils() {
	}

	/** External storage root, without a trailing separator. */
	@SuppressWarnings("deprecation")
	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static boolean checkSDcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Writes the bitmap to filePath (PNG for ".png", JPEG otherwise), creating parent folders. */
	public static void bitmapToFile(Bitmap bitmap, String filePath) throws IOException {
		File file = new File(filePath);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists() && !parent.mkdirs()) {
			throw new IOException("cannot create " + parent);
		}
		Bitmap.CompressFormat format = filePath.toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		OutputStream out = new FileOutputStream(file);
		try {
			if (!bitmap.compress(format, 100, out)) {
				throw new IOException("cannot encode " + filePath);
			}
		} finally {
			out.close();
		}
	}
}
