/*
 * A single-method interface, so callers can pass it as an anonymous class or a lambda.
 */
package util;

/**
 * What ServiceUtil.post hands the server's reply to, on the main thread: an org.json.JSONObject.
 */
public interface Callback {
	void done(Object obj);
}
