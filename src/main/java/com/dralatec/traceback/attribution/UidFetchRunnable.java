package com.dralatec.traceback.attribution;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dralatec.traceback.SafeRunnable;
import com.dralatec.traceback.UidReadyCallback;

/**
 * Reads the device ID on the thread running this task, then posts it to the main looper through a
 * UidPostRunnable. That task invokes the UidReadyCallback, so the callback runs on the main thread
 * rather than the worker.
 */
final class UidFetchRunnable extends SafeRunnable {
    /**
     * Package-visible so that UidPostRunnable can reach it from the main thread.
     */
    final UidReadyCallback callback;
    private AnalyticsHub core;
    private Context context;

    UidFetchRunnable(AnalyticsHub analyticsHub, Context context, UidReadyCallback callback) {
        super();
        this.core = analyticsHub;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void safeRun() {
        String uid = DeviceUtils.getDeviceId(this.context);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new UidPostRunnable(this, uid));
    }
}
