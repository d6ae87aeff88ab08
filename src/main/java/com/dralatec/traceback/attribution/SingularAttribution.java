/*
 * Requests attribution data from the Singular SDK once Singular appears configured, judged by
 * reading the first boolean field of the Singular class through reflection. scheduleAttribution
 * checks once on the main thread and then calls scheduleRetry. The retry re-checks every five
 * seconds until attribution has been sent, running at most 20 times. SingularHandler receives the
 * data, converts it with jsonToMap and sets attributionSent, which stops further retries.
 */
package com.dralatec.traceback.attribution;

import android.os.Handler;
import android.os.Looper;

import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.SafeRunnable;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;

import net.singular.sdk.Singular;

import org.json.JSONException;
import org.json.JSONObject;

public final class SingularAttribution {

	/**
	 * Same pairwise decipher as in LoggingRunnable, using this class's keys; the first decoded
	 * character is the length.
	 */
	static java.lang.String decodeString(java.lang.String s) {
		char[] c = s.toCharArray();
		char[] out = new char[c.length];
		char[] iter = new char[2];
		for (int i = 0; i < c.length; i += 2) {
			iter[0] = c[i];
			iter[1] = c[i + 1];
			StringCipher.decipher(iter, decodeKeyA, decodeKeyD, decodeKeyB, decodeKeyC);
			out[i] = iter[0];
			out[i + 1] = iter[1];
		}
		return new java.lang.String(out, 1, out[0]);
	}
	static {
		decodeKeyA = '\u2b2f';
		decodeKeyD = '\u09d4';
		decodeKeyC = '\u581a';
		decodeKeyB = '\uccd5';
	}
	private static char decodeKeyA;
	private static char decodeKeyB;
	private static char decodeKeyC;
	private static char decodeKeyD;

	static boolean attributionSent = false;

	/**
	 * Becomes true only after a reflective read succeeds; while it is false the retry does
	 * nothing, so a failed first lookup ends all retries.
	 */
	private static boolean singularFieldFound = false;
	private static int retryCount = 0;

	public static void scheduleAttribution() {

		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new SafeRunnable() {
			@Override
			public void safeRun() {
				try {
					// attribution data is only requested when the first boolean field of Singular is set
					Field field = IntegrationUtils.getFirstFieldOfType(Singular.class, boolean.class);
					field.setAccessible(true);
					boolean isConfigured = (boolean) field.get(field.getName());

					singularFieldFound = true;
					if (isConfigured) {
						Singular.getAttributionData(new SingularHandler());
					}

				} catch (Throwable exception) {
					IntegrationUtils.sendErrorForIntegration(decodeString("").intern(), decodeString("").intern(), decodeString("").intern(), exception);
				}

				// Always queued, even if the first attempt requested data or failed, because
				// attributionSent is only set later by the callback.
				scheduleRetry();
			}
		});
	}

	public static void scheduleRetry() {

		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new SafeRunnable() {

			@Override
			public void safeRun() {
				// Stops once the callback has set attributionSent, or if no reflective read has
				// ever succeeded.
				if (singularFieldFound && !attributionSent) {
					try {
						retryCount++;

						try {
							// attribution data is only requested when the first boolean field of Singular is set
							Field field = IntegrationUtils.getFirstFieldOfType(Singular.class, boolean.class);
							field.setAccessible(true);
							boolean isConfigured = (boolean) field.get(field.getName());

							singularFieldFound = true;
							if (!isConfigured) {
								//Not configured yet: put the call back in the queue
								if (retryCount < 20) {
									// Created on the main looper thread, so the repost stays on
									// that thread.
									new Handler().postDelayed(this, 5000);
								}
								return;
							}

							Singular.getAttributionData(new SingularHandler());

						} catch (Throwable exception) {
							IntegrationUtils.sendErrorForIntegration(decodeString("").intern(), decodeString("").intern(), decodeString("").intern(), exception);
							//Retried by the catch below
							throw new RuntimeException(exception);
						}

					} catch (Exception exc) {
						if (exc instanceof RuntimeException) {
							//Put the call back in the queue
							if (retryCount < 20) {
								new Handler().postDelayed(this, 5000);
							}
						}
					}
				}
			}
		}, 5000);    //5 seconds
	}

	/**
	 * Copies each top-level key with getString, which coerces non-string values to text; if any
	 * read throws JSONException, the result is null rather than a partial map.
	 */
	static HashMap jsonToMap(JSONObject json) {
		HashMap<String, String> map = new HashMap<String, String>();
		Iterator<String> iter = json.keys();

		try {
			while (iter.hasNext()) {
				String key = iter.next();
				String value = json.getString(key);
				map.put(key, value);
			}
		} catch (JSONException e) {
			map = null;
		}

		return map;
	}
}
