package com.dralatec.traceback.attribution;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

/**
 * Long-running loop that waits on the hub's monitor and, on each notify, schedules one
 * ProbeRunnable on the hub's handler. It creates that handler from the core instance on first use.
 * Each wake-up first removes everything already queued on the handler, so a burst of notifies
 * collapses into a single probe. The probe runs after the hub's flush delay when a flush is
 * pending, and at once otherwise. An interrupt logs an error, resets the hub's loop state under
 * its lock and ends the loop.
 */
final class HandlerLoopRunnable extends SafeRunnable {
    final AnalyticsHub owner;

    HandlerLoopRunnable(AnalyticsHub analyticsHub) {
        super();
        this.owner = analyticsHub;
    }

    @Override
    public final void safeRun() {
        String label = decodeKey(16, '\u0bbf', 0).intern();
        String msg = decodeKey(52, '\0', 16).intern();
        LogUtils.LogDebug(label, msg);

        while (!Thread.currentThread().isInterrupted()) {
            try {
                synchronized (this.owner) {
                    // wait releases the hub's monitor until another thread notifies it; the
                    // handler is checked and used only after the monitor is reacquired.
                    this.owner.wait();

                    if (this.owner.handler == null) {
                        this.owner.handler = AnalyticsHub.getCoreInstance().createHandler();
                        if (this.owner.handler == null) {
                            // If no handler can be created yet, the loop goes back to waiting
                            // without scheduling a probe.
                            continue;
                        }
                    }

                    this.owner.handler.removeCallbacksAndMessages(null);
                    long delay = AnalyticsHub.hasPendingFlush(this.owner)
                            ? AnalyticsHub.getFlushDelay(this.owner) : 0L;
                    this.owner.handler.postDelayed(new ProbeRunnable(this), delay);
                }
            } catch (InterruptedException e) {
                String errorTag = decodeKey(16, '\u0bbf', 0).intern();
                String errorMsg = decodeKey(63, '\ub08c', 68).intern();
                LogUtils.LogError(errorTag, errorMsg);

                synchronized (this.owner) {
                    AnalyticsHub.resetHandlerLoop(this.owner);
                }
                break;
            }
        }
    }

    /**
     * Each output char is data[seed + i] XORed with i times the fixed long key and with secret,
     * keeping the low 16 bits; length chars are produced.
     */
    private static String decodeKey(int length, char secret, int seed) {
        long key = 2773481608929452731L;
        char[] data = {};
        char[] result = new char[length];
        int i = 0;
        while (i < length) {
            result[i] = (char) (data[seed + i] ^ (i * key ^ secret));
            i++;
        }
        return new String(result);
    }
}
