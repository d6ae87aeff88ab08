package com.dralatec.traceback.attribution;

import android.os.Handler;
import android.os.Looper;

import com.dralatec.traceback.SafeRunnable;

final class AttributionHook$4 extends SafeRunnable {
    private AttributionHook.NamedClassHook outer;

    AttributionHook$4(AttributionHook.NamedClassHook hook) {
        this.outer = hook;
    }

    @Override
    public final void safeRun() {
        try {
            (new Handler()).post(new AttributionHook$3(this.outer));
            AttributionHook.reportAttribution();
            synchronized (AttributionHook.class) {
                ++AttributionHook.failureCount;
                if (AttributionHook.enabled && AttributionHook.failureCount < 5) {
                    (new Handler(Looper.getMainLooper())).postDelayed(new AttributionHook$1(this.outer), 5000L);
                }
            }
        } catch (Throwable e) {
            synchronized (AttributionHook.class) {
                AttributionHook.enabled = false;
            }
        }

    }
}
