package com.drariren.me.news.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
			TMStringUtils.DES.decrypt(Base64.decode(Base64.encodeBytes("not encrypted".getBytes())));
			fail("damaged data must not decrypt");
		} catch (IOException expected) {
			// BaseActivity.httpPost then hands on the raw reply
		}
	}
}
