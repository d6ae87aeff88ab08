package com.dralatec.traceback.attribution;

import com.dralatec.traceback.SafeRunnable;

/**
 * Worker task that, when the hub allows flushing, copies each pending event into the event store.
 * It always drains the pending list under the hub's lock, and then starts the next flush if
 * flushing was allowed.
 */
final class SendPendingRunnable extends SafeRunnable {
    private AnalyticsHub manager;

    SendPendingRunnable(AnalyticsHub analyticsHub) {
        super();
        this.manager = analyticsHub;
    }

    @Override
    public final void safeRun() {
        // Read once, so the store step and the flush step agree even if the answer changes while
        // the task runs.
        boolean canFlush = this.manager.canFlush();

        if (canFlush) {
            for (Object item : this.manager.pendingEvents) {
                this.manager.eventStore.store((StorageEvent) item);
            }
        }

        synchronized (this.manager) {
            AnalyticsHub.drainPending(this.manager);
        }

        if (canFlush) {
            this.manager.flushNext();
        }
    }
}
