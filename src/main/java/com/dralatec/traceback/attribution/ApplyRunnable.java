package com.dralatec.traceback.attribution;

import com.dralatec.traceback.SafeRunnable;

/**
 * Builds the hub's current state and passes it to the hub's applier. It holds the applier's
 * monitor, so two ApplyRunnable tasks cannot apply at the same time.
 */
final class ApplyRunnable extends SafeRunnable {
    private AnalyticsHub manager;

    ApplyRunnable(AnalyticsHub analyticsHub) {
        super();
        this.manager = analyticsHub;
    }

    @Override
    public final void safeRun() {
        synchronized (this.manager.applier) {
            this.manager.applier.apply(this.manager.buildState());
        }
    }
}
