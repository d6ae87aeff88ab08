package com.dralatec.traceback.attribution;

import com.kochava.base.AttributionListener;
import com.kochava.base.AttributionUpdateListener;
import com.kochava.base.Tracker;
import com.dralatec.traceback.LogUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class AttributionHook {

    private static NamedClassHook instance;
    private static long xorKey = -3481931644897806563L;
    private static char[] charTable = new char[]{};
    // Polling stays on until it fails once or has run five times.
    static boolean enabled = true;
    static int failureCount = 0;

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

    private static String fetchDeviceId() {
        String id = null;
        try {
            id = Tracker.getDeviceId();
        } catch (Throwable e) {
            LogUtils.LogError(AttributionHook.buildString(0, 25, '\u1ebd').intern(), AttributionHook.buildString(25, 31, '\0').intern(), e);
        }
        return id;
    }

    static void reportAttribution() {

        String attribution = Tracker.getAttribution();
        if (attribution != null) {
            Map<String, String> eventData = new HashMap();
            eventData.put(AttributionHook.buildString(56, 4, '\0').intern(), attribution);
            AnalyticsHub.getInstance().sendEvent(AttributionHook.buildString(60, 2, '\0').intern(), eventData, fetchDeviceId());
        }
    }

    final boolean hasAttributionListenerClass() {
        boolean found = false;
        try {
            getAttributionListenerClass();
            found = true;
        } catch (ClassNotFoundException e) {
        }

        return found;
    }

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

    static class NamedClassHook extends AttributionHook {
        private static char seedA = '\u637a';
        private static char seedD = '\u2929';
        private static char seedB = '\u1bc6';
        private static char seedC = '\u72bb';

        private NamedClassHook() {
        }

        @Override
        protected Class getAttributionListenerClass() throws ClassNotFoundException {
            return Class.forName(AttributionHookunscramble("").intern());
        }

        @Override
        protected Class getUpdateListenerClass() throws ClassNotFoundException {
            return Class.forName(AttributionHookunscramble("").intern());
        }

        private static String AttributionHookunscramble(String text) {
            char[] cat = text.toCharArray();
            char[] out = new char[cat.length];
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

    static String buildString(int offset, int length, char filler) {
        char[] chars = new char[length];

        for (int i = 0; i < length; i++) {
            chars[i] = (char) (charTable[offset + i] ^ i * xorKey ^ filler);
        }

        return new String(chars);
    }
}
