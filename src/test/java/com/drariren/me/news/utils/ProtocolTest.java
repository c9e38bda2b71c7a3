/*
 * Checks the Base64(DES) packing end to end, and that a countdown whose end is already past stops
 * its thread by itself.
 */
package com.drariren.me.news.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/** The alldata encoding that every request and the stored credentials rest on: Base64(DES(text)). */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

	@Test
	public void roundTripAndDamagedData() throws Exception {
		String json = "{\"phone\":\"13800138000\",\"msg\":\"登录成功\"}";
		String alldata = Base64.encodeBytes(TMStringUtils.DES.encrypt(json.getBytes("UTF-8")));
		assertFalse("one line, as a form field", alldata.contains("\n"));
		assertEquals(json, TMStringUtils.DES.decrypt(Base64.decode(alldata)));
		try {
			// Text that is only Base64-encoded, not encrypted, must make decrypt throw IOException
			// rather than return the text.
			TMStringUtils.DES.decrypt(Base64.decode(Base64.encodeBytes("not encrypted".getBytes())));
			fail("damaged data must not decrypt");
		} catch (IOException expected) {
			// BaseActivity.httpPost then hands on the raw reply
		}
	}

	@Test
	public void countDownToAnEndAlreadyPassedStops() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		CountDownUtils countDown = new CountDownUtils();
		countDown.setTime("1700000100", "1700000000", new TextView(app), new TextView(app), new TextView(app));
		// As a daemon, the thread cannot keep the test JVM alive if it never ends; join waits at
		// most 3 seconds, after which the thread must have stopped on its own.
		countDown.times.setDaemon(true);
		countDown.times.start();
		countDown.times.join(3000);
		assertFalse("still counting", countDown.times.isAlive());
	}
}
