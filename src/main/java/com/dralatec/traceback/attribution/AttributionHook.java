/*
 * Reports Tracker's attribution string to AnalyticsHub as an event that also carries the device
 * id. getInstance picks a hook that resolves the listener interfaces either by class literal or by
 * Class.forName. PollRunnable posts WrapListenersRunnable, reports any attribution already
 * present, and reschedules itself on the main looper every 5 seconds. WrapListenersRunnable reads
 * Tracker's static instance by reflection and replaces its listener with a wrapper that reports
 * before delegating. Passes share the static enabled and failureCount fields under the
 * AttributionHook.class lock.
 */
package com.dralatec.traceback.attribution;

import android.os.Handler;
import android.os.Looper;

import com.kochava.base.AttributionListener;
import com.kochava.base.AttributionUpdateListener;
import com.kochava.base.Tracker;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AttributionHook {

    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static NamedClassHook instance;
    /**
     * Inputs to buildString: each output char mixes a table entry, its index times this key, and a
     * filler char.
     */
    private static long xorKey = -3481931644897806563L;
    private static char[] charTable = new char[]{};
    // Polling stays on until it fails once or has run five times.
    static boolean enabled = true;
    /**
     * Goes up once per poll pass that gets past reportAttribution, whether or not an attribution
     * was found. It is only read or written under the class lock.
     */
    static int failureCount = 0;

    /**
     * The null check sits inside the lock, so two threads cannot create two instances. The choice
     * of DirectClassHook or NamedClassHook is made once and kept for the life of the process.
     */
    public static NamedClassHook getInstance() {
        synchronized (AttributionHook.class) {
            if (instance == null) {
                if (Prode.canLinkDirectly()) {
                    instance = new DirectClassHook();
                } else {
                    instance = new NamedClassHook();
                }
            }
        }
        return instance;
    }

    /**
     * Catches Throwable, so errors as well as exceptions are logged and turned into a null id
     * instead of propagating.
     */
    private static String fetchDeviceId() {
        String id = null;
        try {
            id = Tracker.getDeviceId();
        } catch (Throwable e) {
            LogUtils.LogError(AttributionHook.buildString(0, 25, '\u1ebd').intern(), AttributionHook.buildString(25, 31, '\0').intern(), e);
        }
        return id;
    }

    /**
     * Sends nothing while Tracker returns null. Exceptions are not caught here; when this runs
     * from PollRunnable, a throw turns polling off. Both wrappers and every poll pass call it, so
     * the same attribution can be sent more than once.
     */
    static void reportAttribution() {

        String attribution = Tracker.getAttribution();
        if (attribution != null) {
            Map<String, String> eventData = new HashMap();
            eventData.put(AttributionHook.buildString(56, 4, '\0').intern(), attribution);
            AnalyticsHub.getInstance().sendEvent(AttributionHook.buildString(60, 2, '\0').intern(), eventData, fetchDeviceId());
        }
    }

    /**
     * Only ClassNotFoundException means false; any other throwable from the lookup propagates to
     * the caller.
     */
    final boolean hasAttributionListenerClass() {
        boolean found = false;
        try {
            getAttributionListenerClass();
            found = true;
        } catch (ClassNotFoundException e) {
        }

        return found;
    }

    /**
     * Same probe as hasAttributionListenerClass, for the update-listener interface.
     */
    final boolean hasUpdateListenerClass() {
        boolean found = false;
        try {
            getUpdateListenerClass();
            found = true;
        } catch (ClassNotFoundException e) {
        }

        return found;
    }

    protected abstract Class getAttributionListenerClass() throws ClassNotFoundException;

    protected abstract Class getUpdateListenerClass() throws ClassNotFoundException;

    /**
     * Looks the listener interfaces up by name at run time, so an absent class surfaces as
     * ClassNotFoundException rather than a link failure.
     */
    static class NamedClassHook extends AttributionHook {
        /**
         * The four seeds passed to StringCipher.decode; changing any of them changes every string
         * unscramble yields.
         */
        private static char seedA = '\u637a';
        private static char seedD = '\u2929';
        private static char seedB = '\u1bc6';
        private static char seedC = '\u72bb';

        private NamedClassHook() {
        }

        @Override
        protected Class getAttributionListenerClass() throws ClassNotFoundException {
            return Class.forName(unscramble("").intern());
        }

        @Override
        protected Class getUpdateListenerClass() throws ClassNotFoundException {
            return Class.forName(unscramble("").intern());
        }

        /**
         * Decodes two chars at a time, and decode rewrites pair in place. Input length must be
         * even, since the loop reads cat[i + 1]. After decoding, out[0] holds the length: an
         * 8-char input whose decoded out[0] is 7 returns out[1] through out[7].
         */
        private static String unscramble(String text) {
            char[] cat = text.toCharArray();
            char[] out = new char[cat.length];
            // One buffer reused for every pair; its contents are copied into out after each
            // decode.
            char[] pair = new char[2];

            for (int i = 0; i < cat.length; i += 2) {
                pair[0] = cat[i];
                pair[1] = cat[i + 1];
                StringCipher.decode(pair, AttributionHook.NamedClassHook.seedA, AttributionHook.NamedClassHook.seedD, AttributionHook.NamedClassHook.seedB, AttributionHook.NamedClassHook.seedC);
                out[i] = pair[0];
                out[i + 1] = pair[1];
            }

            // The first decoded char holds the length of the text that follows it.
            char length = out[0];
            return new String(out, 1, length);
        }
    }

    /**
     * Uses class literals, so its lookups cannot fail once the class has loaded; getInstance picks
     * it when direct linking is possible.
     */
    static final class DirectClassHook extends NamedClassHook {
        private DirectClassHook() {
        }

        @Override
        protected final Class getAttributionListenerClass() throws ClassNotFoundException {
            return AttributionListener.class;
        }

        @Override
        protected final Class getUpdateListenerClass() throws ClassNotFoundException {
            return AttributionUpdateListener.class;
        }
    }

    /**
     * Put in place of Tracker's update listener. It reports first, then forwards to the listener
     * it replaced, which may be null.
     */
    final class UpdateListenerWrapper implements AttributionUpdateListener {
        private AttributionUpdateListener delegate;

        UpdateListenerWrapper(AttributionUpdateListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public final void onAttributionUpdated(String attribution) {
            AttributionHook.reportAttribution();
            if (this.delegate != null) {
                this.delegate.onAttributionUpdated(attribution);
            }

        }
    }

    /**
     * Same as UpdateListenerWrapper, for the plain attribution listener.
     */
    final class ListenerWrapper implements AttributionListener {
        private AttributionListener delegate;

        ListenerWrapper(AttributionListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public final void onAttributionReceived(String attribution) {
            AttributionHook.reportAttribution();
            if (this.delegate != null) {
                this.delegate.onAttributionReceived(attribution);
            }

        }
    }

    /**
     * Char i is charTable[offset + i] ^ (i * xorKey) ^ filler, cut to 16 bits by the cast. At i =
     * 0 the key term is 0, so the first char is just charTable[offset] ^ filler. offset + length
     * must stay within the table.
     */
    static String buildString(int offset, int length, char filler) {
        char[] chars = new char[length];

        for (int i = 0; i < length; i++) {
            chars[i] = (char) (charTable[offset + i] ^ i * xorKey ^ filler);
        }

        return new String(chars);
    }

    static final class PollRunnable extends SafeRunnable {
        private AttributionHook outer;

        PollRunnable(AttributionHook hook) {
            this.outer = hook;
        }

        @Override
        public final void safeRun() {
            try {
                (new Handler()).post(new WrapListenersRunnable(this.outer));
                AttributionHook.reportAttribution();
                synchronized (AttributionHook.class) {
                    ++AttributionHook.failureCount;
                    // With five as the limit, the first pass sets the count to 1 and reschedules.
                    // The fifth pass sets it to 5 and stops, so at most five passes run.
                    if (AttributionHook.enabled && AttributionHook.failureCount < 5) {
                        (new Handler(Looper.getMainLooper())).postDelayed(new PollRunnable(this.outer), 5000L);
                    }
                }
            } catch (Throwable e) {
                synchronized (AttributionHook.class) {
                    // Any throwable stops all later rescheduling. A pass that is already posted
                    // still runs but does not post another.
                    AttributionHook.enabled = false;
                }
            }
        }
    }

    /**
     * Accepts a field whose declared type is AttributionUpdateListener or a subtype of it.
     */
    static final class UpdateListenerFieldChecker implements IntegrationUtils.ObjectFieldChecker {
        private AttributionHook outer;

        UpdateListenerFieldChecker(AttributionHook hook) {
            this.outer = hook;
        }

        @Override
        public final boolean check(IntegrationUtils.ObjectField field) {
            return AttributionUpdateListener.class.isAssignableFrom(field.getField().getType());
        }
    }

    static final class WrapListenersRunnable extends SafeRunnable {
        private AttributionHook outer;

        WrapListenersRunnable(AttributionHook hook) {
            this.outer = hook;
        }

        @Override
        public final void safeRun() {
            try {
                // get(null) below reads the field as static; a non-static match would throw and
                // land in the catch.
                Field trackerField = IntegrationUtils.getFirstFieldOfType(Tracker.class, Tracker.class, 8, 0);
                trackerField.setAccessible(true);
                Object tracker = trackerField.get(null);
                // A one-entry list of field names, given to getObjectField together with the type
                // checker.
                List names = Arrays.asList(new String[]{AttributionHook.buildString(62, 17, '\u6a78').intern()});
                AllFieldsGetter fieldGetter = new AllFieldsGetter(this.outer);
                // The update-listener interface is preferred; the plain listener is tried only
                // when the update interface is absent.
                if (this.outer.hasUpdateListenerClass()) {
                    IntegrationUtils.ObjectField updateField = IntegrationUtils.getObjectField(tracker, new UpdateListenerFieldChecker(this.outer), fieldGetter, names, 4, false);
                    if (updateField == null) {
                        return;
                    }

                    AttributionUpdateListener updateListener = (AttributionUpdateListener) updateField.getValue();
                    // The instanceof test keeps repeated passes from wrapping a wrapper, so
                    // reports are not doubled as polling repeats.
                    if (!(updateListener instanceof AttributionHook.UpdateListenerWrapper)) {
                        updateField.setValue(this.outer.new UpdateListenerWrapper(updateListener));
                    }
                } else if (this.outer.hasAttributionListenerClass()) {
                    IntegrationUtils.ObjectField listenerField = IntegrationUtils.getObjectField(tracker, new ListenerFieldChecker(this.outer), fieldGetter, names, 4, false);
                    if (listenerField == null) {
                        return;
                    }

                    AttributionListener listener = (AttributionListener) listenerField.getValue();
                    if (!(listener instanceof AttributionHook.ListenerWrapper)) {
                        listenerField.setValue(this.outer.new ListenerWrapper(listener));
                    }

                    return;
                }

                return;
            } catch (Throwable e) {
                // The failure is reported here and leaves enabled untouched, so later poll passes
                // still try again.
                IntegrationUtils.sendErrorForIntegration(AttributionHook.buildString(0, 25, '\u1ebd').intern(), AttributionHook.buildString(79, 25, '\0').intern(), AttributionHook.buildString(104, 7, '\0').intern(), e);
            }
        }
    }

    /**
     * Supplies the field list that getObjectField searches.
     */
    static final class AllFieldsGetter implements IntegrationUtils.FieldGetter {
        private AttributionHook outer;

        AllFieldsGetter(AttributionHook hook) {
            this.outer = hook;
        }

        @Override
        public final Field[] get(Object target) {
            return IntegrationUtils.getFields(target, true);
        }
    }

    /**
     * Accepts a field whose declared type is AttributionListener or a subtype of it.
     */
    static final class ListenerFieldChecker implements IntegrationUtils.ObjectFieldChecker {
        private AttributionHook outer;

        ListenerFieldChecker(AttributionHook hook) {
            this.outer = hook;
        }

        @Override
        public final boolean check(IntegrationUtils.ObjectField field) {
            return AttributionListener.class.isAssignableFrom(field.getField().getType());
        }
    }
}
