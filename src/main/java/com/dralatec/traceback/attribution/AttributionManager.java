/*
 * Decides at runtime which of four attribution SDKs can be reached and starts the matching
 * trackers, then reports a stored install referrer once and clears it. getInstance builds one
 * shared instance, picking the subclass that names the SDK classes directly when
 * Prode.hasDirectSdkReferences allows and the subclass that loads them by name otherwise.
 * initialize asks each availability check in turn, and each check calls one abstract class
 * accessor and treats any Throwable as absent. Referrer work is posted to the main looper, reads
 * the key shared with hasReferrer and saveReferrer, and saveReferrer(null) must run after
 * sendEvent so the referrer is reported only once.
 */
package com.dralatec.traceback.attribution;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.appsflyer.AppsFlyerLib;
import com.kochava.base.Tracker;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.util.HashMap;

import net.singular.sdk.Singular;

import org.json.JSONObject;

/**
 * The `AttributionManager` class is the internal Traceback class for attributions.
 * Here is where the different attribution providers are being handled.
 *
 */
public abstract class AttributionManager {

    private static DefaultSdkClasses instance;

	/**
	 * Creation and the null check are both inside the class lock, so concurrent first callers
	 * still end up sharing one instance.
	 */
	public static DefaultSdkClasses getInstance() {
        synchronized (AttributionManager.class) {
            if (instance == null)
                if (Prode.hasDirectSdkReferences())
                    instance = new FullSdkClasses();
                else
                    instance = new DefaultSdkClasses();
        }
        return instance;
    }

    protected abstract Class appsFlyerClass() throws ClassNotFoundException;

    protected abstract Class adjustClass() throws ClassNotFoundException;

    protected abstract Class kochavaTrackerClass()
            throws ClassNotFoundException;

    protected abstract Class singularClass() throws ClassNotFoundException;

    /**
     * Resolves the attribution SDK classes by name at runtime.
     */
    static class DefaultSdkClasses extends AttributionManager {

        /**
         * Key copied by decodeClassName on every call.
         */
        private static int[] cipherKey = {};
        private static int seed = 1;

        // Decrypts the packed class name two ints (four chars) at a time
        private static String decodeClassName(int[] data, int length) {
            char[] block = new char[4];
            // Each int yields two chars, high 16 bits then low 16 bits, so n ints fill 2n chars.
            char[] result = new char[data.length << 1];
            // decrypt receives a copy, so any change it makes to the key cannot leak into later
            // calls.
            int[] key = cipherKey.clone();
            for (int i = 0; i < data.length; i += 2) {
                if ((seed + 83) % 2 != 0) {}
                block[0] = (char) (data[i] >>> 16);
                block[1] = (char) data[i];
                block[2] = (char) (data[i + 1] >>> 16);
                block[3] = (char) data[i + 1];
                CharBlockCipher.decrypt(block, key);
                result[i << 1] = block[0];
                result[(i << 1) + 1] = block[1];
                result[(i << 1) + 2] = block[2];
                result[(i << 1) + 3] = block[3];
            }
            // Only the first length chars are kept; for example 14 ints give a 28-char buffer and
            // a length of 26 drops the last two.
            return new String(result, 0, length);
        }

        private DefaultSdkClasses(){}

        @Override
        protected Class kochavaTrackerClass() throws ClassNotFoundException {
            String className=decodeClassName(new int[]{}, 24).intern();
            // A ClassNotFoundException propagates to the availability check, which turns it into
            // false.
            return Class.forName(className);
        }

        @Override
        protected Class appsFlyerClass() throws ClassNotFoundException {
            String className=decodeClassName(new int[]{}, 26).intern();
            return Class.forName(className);
        }

        @Override
        protected Class adjustClass() throws ClassNotFoundException {
            String className=decodeClassName(new int[]{}, 21).intern();
            return Class.forName(className);
        }

        @Override
        protected Class singularClass() throws ClassNotFoundException {
            String className=decodeClassName(new int[]{}, 25).intern();
            return Class.forName(className);
        }
    }

    /**
     * References the attribution SDK classes directly.
     */
    final static class FullSdkClasses extends DefaultSdkClasses {

        private FullSdkClasses(){}

        @Override
        protected final Class appsFlyerClass() throws ClassNotFoundException {
            // A class literal whose SDK is absent at runtime fails with a linkage error, which the
            // availability checks also catch as a Throwable.
            return AppsFlyerLib.class;
        }
        @Override
        protected final Class adjustClass() throws ClassNotFoundException {
            return Adjust.class;
        }
        @Override
        protected final Class kochavaTrackerClass()
                throws ClassNotFoundException {
            return Tracker.class;
        }
        @Override
        protected final Class singularClass() throws ClassNotFoundException {
            return Singular.class;
        }
    }

    /**
     * Initialize the attribution managers.
     *
     * @param context The context used for initialization
     */
    public final void initialize(Context context) {
        // Each provider is checked on its own, so a missing SDK only skips its own branch.
        try {
            if (isAppsFlyerAvailable()) {
                AppsFlyerTracker.start(context);
            }
            if (isAdjustAvailable()) {
                AdjustTracker.start();
            }
            if (isKochavaAvailable()) {
                AttributionHook.NamedClassHook hook = AttributionHook.getInstance();
                // Kochava polling is posted to the main looper instead of running inline on the
                // caller's thread.
                new Handler(Looper.getMainLooper()).post(new AttributionHook.PollRunnable(hook));
            }
            if (isSingularAvailable()) {
                SingularAttribution.scheduleAttribution();
            }

            final Context finalContext = context;
            (new Handler(Looper.getMainLooper())).post(new SafeRunnable()
            {
                @Override
                public final void safeRun()
                {
                    // Extract install referrer from prefs
                    SharedPreferences prefs = AttributionService.getPrefs(finalContext);
                    String referrer;

                    // The same 8-char key at index 126 is used by hasReferrer and saveReferrer, so
                    // all three touch one preference entry.
                    if ((referrer = prefs.getString(getString(126,8,'\u6a60').intern(), null)) != null)
                    {
                        // Combine the raw referrer and its parsed params
                        HashMap params = new HashMap();

                        // The raw referrer is put first, so a parsed parameter with the same key
                        // would overwrite it in putAll.
                        params.put(decodeReferrerString(8,8,"").intern(),referrer);
                        params.putAll(parseParams(referrer));

                        // Report the referrer event
                        DralatecCore.getInstance().sendEvent(decodeReferrerString(1,2,"").intern(), params, null);

                        // Clear the stored referrer
                        saveReferrer(finalContext, null);
                    }
                }
            });
        } catch (Throwable th) {
            // Only failures raised synchronously here are reported; exceptions inside the posted
            // runnable run later, outside this try.
            IntegrationUtils.sendErrorForIntegration(getString(0,25,'\u3e72').intern(), getString(25,30,'\0').intern(),
                    getString(55,11,'\0').intern(), th);
        }
    }

    public static void forwardAttribution(Context context, JSONObject data) {
        try {
            // Only AppsFlyer receives the forwarded data; other providers are ignored here.
            if (((AttributionManager) getInstance()).isAppsFlyerAvailable()) {
                AppsFlyerTracker.putAppsFlyerUid(context, data);
            }

        } catch (Throwable th) {
            IntegrationUtils.sendErrorForIntegration(getString(0,25,'\u3e72').intern(), getString(66,26,'\ud77b').intern(),
                    getString(92,9,'\0').intern(), th);
        }
    }


    /**
     * Multiplied by the char index in getString; after the cast only its low 16 bits per position
     * affect the result.
     */
    private static long xorKey = -7852500408298098385L;
    private static char [] decodeChars = {};


    /**
     * Strings sit back to back in decodeChars, each starting where the previous one ends, as the
     * offsets 0+25, 25+30 and 55+11 show. Each char is XORed with i*xorKey and padding; at i = 0
     * the product is zero, so the first char is just the stored char XOR padding.
     */
    static String getString(int codeIdx, int len, char padding) {
        char[] ret = new char[len];
        for (int i = 0; i < len; i++){
            ret[i] = (char)(decodeChars[codeIdx + i] ^ ((long)i *xorKey) ^ padding);
        }
        return new String(ret);
    }

    private static int referrerCharShift = 13;
    private static int referrerCounterA = 0;
    private static int referrerCounterB = 1;

    // Shifts each char, rotates the result left by `rotation` and reverses it
    private static String decodeReferrerString(int rotation, int length, String encoded) {
        char[] source = encoded.toCharArray();
        char[] shifted = new char[length];
        for (int i = 0; i < length; i++) {
            // Adding 120 and subtracting referrerCharShift (13) gives a net shift of +107 per
            // char.
            shifted[i] = (char) (source[i] + 120);
            shifted[i] -= referrerCharShift;
        }
        // Left rotation by rotation places; with length 8 and rotation 1, abcdefgh becomes
        // bcdefgha, and the reversal below then yields ahgfedcb. rotation must not exceed length.
        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(shifted, 0, copy, 0, length);
            System.arraycopy(copy, 0, shifted, length - rotation, rotation);
            System.arraycopy(copy, rotation, shifted, 0, length - rotation);
        }
        int next = referrerCounterB + 45;
        referrerCounterA = next % 128;
        char[] reversed = new char[length];
        for (int i = 0; i < length; i++) {
            int step = referrerCounterA + 83;
            referrerCounterB = step % 128;
            reversed[i] = shifted[length - i - 1];
        }
        return new String(reversed);
    }

    static HashMap parseParams(String query) {
        HashMap paramsMap = new HashMap();
        // Splits the query into pairs, and each pair is split into key and value below.
        String[] params = query.split(getString(101,1,'\u5483').intern());
        for (String param : params) try {
            String[] split = param.split(getString(102,1,'\ue71a').intern());
            // A pair without a value part throws on split[1] and is logged and skipped; parts
            // beyond the second are dropped, and a repeated key keeps its last value.
            paramsMap.put(split[0], split[1]);
        } catch (Exception e) {
            LogUtils.LogError(getString(0,25,'\u3e72').intern(), getString(103,23,'\0').intern() + param, e);
        }
        return paramsMap;
    }

    public static boolean hasReferrer(Context context) {
        SharedPreferences prefs = AttributionService.getPrefs(context);
        // Only presence is tested; an empty stored string still counts as a referrer.
        return prefs.getString(getString(126,8,'\u6a60').intern(), null) != null;
    }

    public static void saveReferrer(Context context, String referrer) {
        // commit writes synchronously; putting null removes the key, which is how initialize
        // clears the referrer after reporting it.
        AttributionService.getPrefs(context).edit().
                                   putString(getString(126,8,'\u6a60').intern(), referrer).commit();
    }

    private boolean isAppsFlyerAvailable() {
        boolean initialized = false;

        try {
            // The returned class is discarded; reaching this line without a Throwable is the only
            // evidence needed.
            appsFlyerClass();

            LogUtils.LogDebug(getString(0,25,'\u3e72').intern(), getString(134,23,'\ue8f2').intern());
            initialized = true;
        } catch (Throwable t) {
            LogUtils.LogDebug(getString(0,25,'\u3e72').intern(), getString(157,28,'\0').intern());
        }

        return initialized;
    }

    private boolean isAdjustAvailable() {
        boolean initialized = false;

        try {
            // Same pattern as the AppsFlyer check, using the Adjust accessor.
            adjustClass();

            LogUtils.LogDebug(getString(0,25,'\u3e72').intern(), getString(185,20,'\uf3d4').intern());
            initialized = true;
        } catch (Throwable t) {
            LogUtils.LogDebug(getString(0,25,'\u3e72').intern(), getString(205,25,'\ua833').intern());
        }

        return initialized;
    }

    private boolean isKochavaAvailable() {
        boolean initialized = false;

        try {
            // Same pattern, using the Kochava tracker accessor; a true result makes initialize
            // post the poll runnable.
            kochavaTrackerClass();

            LogUtils.LogDebug(getString(0,25,'\u3e72').intern(), getString(230,21,'\0').intern());
            initialized = true;
        } catch (Throwable t) {
            LogUtils.LogDebug(getString(0,25,'\u3e72').intern(), getString(251,26,'\u5c10').intern());
        }

        return initialized;
    }

    private boolean isSingularAvailable() {
        boolean initialized = false;

        try {
            // Same pattern, using the Singular accessor; a true result makes initialize schedule
            // Singular attribution.
            singularClass();

            LogUtils.LogDebug(getString(0,25,'\u3e72').intern(), getString(277,22,'\u355d').intern());
            initialized = true;
        } catch (Throwable th) {
            LogUtils.LogDebug(getString(0,25,'\u3e72').intern(), getString(299,27,'\u9cce').intern());
        }

        return initialized;
    }


}
