/*
 * Reports AppsFlyer install conversion data to AnalyticsHub together with the AppsFlyer UID, by
 * one of two routes. start first posts hookConversionListener, which reads the current conversion
 * listener from AppsFlyerLib by reflection and registers a ConversionListenerWrapper around it.
 * The wrapper reports install data and forwards every callback to the previous listener. Five
 * seconds later a fallback runs, but only if the hook succeeded and nothing has been sent yet. It
 * builds the data from the referrer through getReferrerData and retries every 5 seconds. The
 * static flags installDataSent and listenerRegistered and the counter retryCount link these paths.
 */
package com.dralatec.traceback.attribution;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppsFlyerTracker {
  /**
   * Like the key in AdjustTracker, but decodeString here also XORs in a per-call keyDelta.
   */
  private static long xorKey = 8211645021869680494L;
  private static char[] encodedChars = {};
  static final class ConversionListenerWrapper implements AppsFlyerConversionListener {
    /**
     * Null when no listener was set before hooking; every callback checks for null before
     * forwarding.
     */
    private AppsFlyerConversionListener delegate;

    @Override
    public final void onInstallConversionDataLoaded(Map<String, String> installLinks) {
      // Only this callback reports; the other three pass through unchanged.
      reportInstallData(installLinks);
      if (delegate != null) {
        delegate.onInstallConversionDataLoaded(installLinks);
      }
    }

    @Override
    public final void onInstallConversionFailure(final String s) {
      if (delegate != null) {
        delegate.onInstallConversionFailure(s);
      }
    }

    @Override
    public final void onAppOpenAttribution(final Map<String, String> attributionData) {
      if (delegate != null) {
        delegate.onAppOpenAttribution(attributionData);
      }
    }

    @Override
    public final void onAttributionFailure(final String s) {
      if (delegate != null) {
        delegate.onAttributionFailure(s);
      }
    }

    ConversionListenerWrapper(AppsFlyerConversionListener delegate) {
      this.delegate = delegate;
    }
  }
  /**
   * Incremented before each fallback attempt and compared with 20 before rescheduling.
   */
  private static int retryCount = 0;
  /**
   * Set by reportInstallData on either route, which stops the fallback from sending a second time.
   */
  private static boolean installDataSent = false;
  private static boolean listenerRegistered = false;
  /**
   * Uses AppsFlyer's referrer when it contains a given marker and parses it as pairs. Otherwise it
   * reads a stored JSON string from a SharedPreferences file opened with mode 0. A missing or
   * empty stored value throws RuntimeException, which the fallback treats as not ready yet.
   */
  static HashMap getReferrerData(Context context) throws RuntimeException {
    final SharedPreferences prefs = context.getSharedPreferences(decodeString(93, 14, (char) 55388).intern(), 0);
    final String referrer = AppsFlyerProperties.getInstance().getReferrer(context);
    if (referrer != null && referrer.length() > 0 && referrer.contains(decodeString(107, 9, (char) 0).intern())) {
      return parseReferrer(context, referrer);
    }
    final String storedReferrer = prefs.getString(decodeString(116, 13, (char) 0).intern(), null);
    if (storedReferrer == null || storedReferrer.length() <= 0) {
      throw new RuntimeException();
    }
    // Malformed JSON gives null here rather than an exception, so the fallback sends that null and
    // does not retry.
    return parseJsonToMap(storedReferrer);
  }

  static void reportInstallData(Map map) {
    AnalyticsHub.getInstance().sendEvent(decodeString(226, 2, (char) 51944).intern(), map, getAppsFlyerUid(AnalyticsHub.getInstance().getContext()));
    // Set after sending, so a send that throws leaves it false.
    installDataSent = true;
  }

  public static void putAppsFlyerUid(Context context, JSONObject jsonObject) {
    try {
      // A JSONException is only logged, and jsonObject is left without the entry.
      jsonObject.put(decodeString(0, 3, (char) 0).intern(), getAppsFlyerUid(context));
    } catch (JSONException e) {
      LogUtils.LogError(decodeString(3, 27, (char) 0).intern(), decodeString(30, 27, (char) 0).intern(), e);
    }
  }

  private static String getAppsFlyerUid(Context context) {
    String uid;
    try {
      uid = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
    } catch (Throwable th) {
      // Reports the failure through IntegrationUtils, and the caller then gets a null UID.
      IntegrationUtils.sendErrorForIntegration(decodeString(3, 27, (char) 0).intern(), decodeString(57, 27, (char) 0).intern(), decodeString(84, 9, (char) 9580).intern(), th);
      uid = null;
    }
    return uid;
  }

  public static void start(final Context context) {
    // The hook is posted at once and the fallback 5 seconds later on the same main looper, so the
    // hook has already run when the fallback checks listenerRegistered.
    new Handler(Looper.getMainLooper()).post(new SafeRunnable() {
      @Override
      public final void safeRun() {
        hookConversionListener(context);
      }
    });
    new Handler(Looper.getMainLooper()).postDelayed(new SafeRunnable() {
      @Override
      public final void safeRun() {
        // Does nothing if the hook failed and the listener was never registered, or if data has
        // already been sent.
        if (!listenerRegistered || installDataSent) {
          return;
        }
        try {
          retryCount += 1;
          reportInstallData(getReferrerData(context));
        } catch (Exception e) {
          // Because retryCount is incremented before each try, the run that reaches 20 fails the
          // check, so at most 20 attempts happen. new Handler() binds to the looper of the current
          // thread, here the main one.
          if (e instanceof RuntimeException && retryCount < 20) {
            new Handler().postDelayed(this, 5000L);
          }
        }
      }
    }, 5000L);
  }

  // Decodes a string from the encoded table with a position-dependent XOR.
  private static String decodeString(int offset, int count, char keyDelta) {
    char[] result = new char[count];
    for (int i = 0; i < count; ++i) {
      // At i = 0 the product term vanishes, so the first character is only XORed with keyDelta.
      result[i] = (char) (encodedChars[offset + i] ^ (xorKey * i) ^ keyDelta);
    }
    return new String(result);
  }

  private static LinkedHashMap parseReferrer(Context context, String referrerString) {
    // Splits the referrer into pairs on one separator, then splits each pair at the first index of
    // a second separator. When that separator is missing or at index 0, the whole pair is the key.
    LinkedHashMap map = new LinkedHashMap();
    String[] pairs = referrerString.split(decodeString(129, 1, (char) 52706).intern());
    boolean removeOldId = false;
    for (String pair : pairs) {
      String key;
      int eq = pair.indexOf(decodeString(130, 1, (char) 0).intern());
      if (eq > 0) {
        key = pair.substring(0, eq);
      } else {
        key = pair;
      }
      if (!map.containsKey(key)) {
        // Renames three keys; the third rename also marks the second renamed key for removal at
        // the end.
        if (key.equals(decodeString(131, 1, (char) 34328).intern())) {
          key = decodeString(132, 8, (char) 45087).intern();
        } else if (key.equals(decodeString(140, 3, (char) 0).intern())) {
          key = decodeString(143, 12, (char) 16056).intern();
        } else if (key.equals(decodeString(155, 6, (char) 9283).intern())) {
          key = decodeString(161, 6, (char) 46891).intern();
          removeOldId = true;
        }
        map.put(key, new String());
      }
      String value;
      // A pair that ends right after the separator, or has none, gets a null value. The put then
      // overwrites the empty placeholder, so a repeated key keeps its last value.
      if (eq > 0 && pair.length() > eq + 1) {
        value = pair.substring(eq + 1);
      } else {
        value = null;
      }
      map.put(key, value);
    }
    try {
      // Adds the app's first install time, formatted, when the referrer lacks it; any failure in
      // the package lookup or the formatting leaves the entry out.
      if (!map.containsKey(decodeString(167, 12, (char) 0).intern())) {
        long installTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        SimpleDateFormat sdf = new SimpleDateFormat(decodeString(179, 19, (char) 18743).intern());
        map.put(decodeString(167, 12, (char) 0).intern(), sdf.format(new Date(installTime)));
      }
    } catch (Exception e) {
    }
    // Fills in a default value when the referrer does not supply this key.
    if (!map.containsKey(decodeString(198, 9, (char) 39045).intern())) {
      map.put(decodeString(198, 9, (char) 39045).intern(), decodeString(207, 11, (char) 0).intern());
    }
    if (removeOldId) {
      // Removes the key even if it came from the referrer itself.
      map.remove(decodeString(143, 12, (char) 16056).intern());
    }
    return map;
  }

  private static HashMap parseJsonToMap(String jsonString) {
    HashMap map = new HashMap();
    try {
      JSONObject jsonObject = new JSONObject(jsonString);
      Iterator<String> keys = jsonObject.keys();
      while (keys.hasNext()) {
        String key = keys.next();
        // Copies each top-level value as a string, except for one excluded key.
        if (!Arrays.asList(new String[]{decodeString(218, 8, (char) 12406).intern()}).contains(key)) {
          map.put(key, jsonObject.getString(key));
        }
      }
    } catch (JSONException e) {
      return null;
    }
    return map;
  }

  // Wraps the listener already set on AppsFlyer so install data is reported too.
  static void hookConversionListener(Context context) {
    try {
      // Takes AppsFlyerLib's current listener from its first field of that type. An existing
      // wrapper is left in place, so repeated calls do not nest wrappers, and listenerRegistered
      // becomes true in both cases.
      final Field privateListener = IntegrationUtils.getFirstFieldOfType(AppsFlyerLib.getInstance(), AppsFlyerConversionListener.class);
      privateListener.setAccessible(true);
      final AppsFlyerConversionListener conversionListener = (AppsFlyerConversionListener)privateListener.get(AppsFlyerLib.getInstance());
      if (!(conversionListener instanceof ConversionListenerWrapper)) {
        AppsFlyerLib.getInstance().registerConversionListener(context, new ConversionListenerWrapper(conversionListener));
      }
      listenerRegistered = true;
    } catch (Throwable t) {
      // On failure listenerRegistered stays false, so the fallback in start never sends.
      IntegrationUtils.sendErrorForIntegration(decodeString(3, 27, (char) 0).intern(), decodeString(228, 28, (char) 0).intern(), decodeString(84, 9, (char) 9580).intern(), t);
    }
  }
}
