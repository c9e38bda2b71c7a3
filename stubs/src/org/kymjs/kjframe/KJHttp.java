// Stand-in for the KJFrame library (org.kymjs.kjframe): only what this app calls.
package org.kymjs.kjframe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.os.Handler;
import android.os.Looper;

import org.kymjs.kjframe.http.HttpCallBack;

/** File download over HttpURLConnection on a background thread. */
public class KJHttp {

	/** Saves url to savePath (parent folders are created) and reports to callBack on the main thread. */
	public void download(final String savePath, final String url, final HttpCallBack callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				Exception error = null;
				File file = new File(savePath);
				try {
					fetch(url, file);
				} catch (IOException e) {
					error = e;
				}
				final Exception result = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (callBack == null) {
							return;
						}
						if (result == null) {
							callBack.onSuccess(file);
						} else {
							callBack.onFailure(result);
						}
						callBack.onFinish();
					}
				});
			}
		}, "KJHttp-download").start();
	}

	private static void fetch(String url, File file) throws IOException {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists() && !parent.mkdirs()) {
			throw new IOException("cannot create " + parent);
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		try {
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " for " + url);
			}
			File tmp = new File(file.getPath() + ".tmp");
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			if (!tmp.renameTo(file)) {
				tmp.delete();
				throw new IOException("cannot write " + file);
			}
		} finally {
			conn.disconnect();
		}
	}
}
