package com.dralatec.traceback.attribution;

import com.dralatec.traceback.SafeRunnable;

/**
 * Main-thread half of the device ID lookup: it hands the ID captured by UidFetchRunnable to that
 * task's UidReadyCallback, unchanged.
 */
final class UidPostRunnable extends SafeRunnable {
    private UidFetchRunnable outer;
    private String uid;

    UidPostRunnable(UidFetchRunnable fetchRunnable, String deviceId) {
        super();
        this.outer = fetchRunnable;
        this.uid = deviceId;
    }

    @Override
    public final void safeRun() {
        this.outer.callback.onUidReady(this.uid);
    }
}
