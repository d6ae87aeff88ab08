/*
 * Pulls the attribution that the Adjust SDK holds inside its default instance, using reflection,
 * and sends it to AnalyticsHub as a map of field names to values together with the Adjust device
 * id. start posts the first attempt to the main looper. reportAttribution then either sends once
 * and releases the polling handler and task, or schedules itself again every 5 seconds while
 * retryEnabled holds. If the reflective lookup throws, getAdjustAttribution clears retryEnabled
 * under the class lock, which ends the polling.
 */
package com.dralatec.traceback.attribution;

import android.os.Handler;
import android.os.Looper;

import com.adjust.sdk.ActivityHandler;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.lang.reflect.Field;
import java.util.HashMap;

public final class AdjustTracker {
    /**
     * Mixed into every table character by decodeString after being multiplied by the character's
     * index.
     */
    private static long xorKey = -4107510593143754239L;
    private static char[] encodedChars = {};
    /**
     * Once cleared it is never set back, so polling stops for the rest of the process.
     */
    private static boolean retryEnabled = true;
    private static Handler retryHandler = new Handler(Looper.getMainLooper());
    private static SafeRunnable retryTask = new SafeRunnable() {
        @Override
        public final void safeRun() {
            AdjustTracker.reportAttribution();
        }
    };

    // Sends the attribution once available, otherwise polls again later.
    static void reportAttribution() {
        try {
            AdjustAttribution attribution = getAdjustAttribution();
            if (attribution != null) {
                if (attribution != null) {
                    AnalyticsHub.getInstance().sendEvent(decodeString(48, 2).intern(),
                            attributionToMap(attribution),
                            getAdid());
                }
                // No further polling is needed once the event has been sent, so the handler and
                // task are released.
                retryHandler = null;
                retryTask = null;
            } else {
                synchronized (AdjustTracker.class) {
                    if (retryEnabled) {
                        // Attribution stays null until Adjust has stored one, so the check repeats
                        // every 5 seconds.
                        retryHandler.postDelayed(retryTask, 5000L);
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns null if Adjust throws, after logging the error.
     */
    private static String getAdid() {

        String adid = null;

        try {
            adid = Adjust.getAdid();
        } catch (Throwable throwable) {
            LogUtils.LogError(decodeString(0, 24).intern(), decodeString(24, 24).intern(), throwable);
        }

        return adid;
    }

    public static void start() {
        // Runs the first attempt on the main looper, the same thread that retryHandler later posts
        // to.
        new Handler(Looper.getMainLooper()).post(new SafeRunnable() {
            @Override
            public final void safeRun() {
                AdjustTracker.reportAttribution();
            }
        });
    }

    /**
     * Keeps each declared field whose value is non-null, keyed by the field name. A field whose
     * read or cast to String throws is skipped without affecting the rest.
     */
    private static HashMap attributionToMap(AdjustAttribution attribution) {
        HashMap<String, String> map = new HashMap<>();
        Field[] fields = attribution.getClass().getDeclaredFields();

        for (Field field : fields) {
            try {
                if (field.get(attribution) != null) {
                    map.put(field.getName(), (String) field.get(attribution));
                }
            } catch (Exception ignored) {
            }
        }
        return map;
    }

    private static AdjustAttribution getAdjustAttribution() {
        try {
            // Makes two reflective hops: the first ActivityHandler-typed field on the default
            // instance, then the first AdjustAttribution-typed field on that handler. A null
            // handler returns null, so polling continues.
            Field field = IntegrationUtils.getFirstFieldOfType(Adjust.getDefaultInstance(), ActivityHandler.class);
            field.setAccessible(true);

            ActivityHandler handler = (ActivityHandler) field.get(Adjust.getDefaultInstance());
            if (handler != null) {
                field = IntegrationUtils.getFirstFieldOfType(handler, AdjustAttribution.class);
                field.setAccessible(true);
                return (AdjustAttribution) field.get(handler);
            }
        } catch (Throwable ignored) {
            synchronized (AdjustTracker.class) {
                retryEnabled = false;
            }
        }

        return null;
    }

    // Decodes a string from the encoded table with a position-dependent XOR.
    private static String decodeString(int offset, int length) {
        char[] out = new char[length];
        for (int i = 0; i < length; i++) {
            // At i = 0 the product is zero, so the first character passes through unchanged; later
            // ones are XORed with the low 16 bits of i * xorKey.
            out[i] = (char) (encodedChars[offset + i] ^ (i * xorKey));
        }
        return new String(out);
    }
}
