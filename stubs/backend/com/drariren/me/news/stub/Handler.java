// Stand-in for the app's backend: one endpoint of the stand-in.
package com.drariren.me.news.stub;

import org.json.JSONObject;

/** Computes the decrypted reply {status, msg, data} of one endpoint; runs under the store's lock. */
public interface Handler {
	JSONObject handle(Call call) throws Exception;
}
