/*
 * Calls onFrameChanged on every registered FrameListener about once per display frame, on the main
 * thread, while the app is in the foreground. addListener and the app-to-foreground event both
 * call scheduleFrame, which posts a FrameTask only when none is pending. The task notifies the
 * listeners, then re-arms itself through a Choreographer frame callback, or a 50 ms delay before
 * Jelly Bean. When it finds the app in the background it clears the scheduling state. The listener
 * list is guarded by its own monitor and the scheduling fields by the dispatcher's.
 */
package com.dralatec.traceback.attribution;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import com.dralatec.traceback.FrameListener;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.SafeRunnable;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class FrameDispatcher {

    /**
     * Raw list guarded by its own monitor; addListener keeps duplicates out.
     */
    ArrayList listeners = new ArrayList();
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set when a FrameTask is posted; cleared only when a pass finds the app in the background,
     * which lets scheduleFrame start a new loop.
     */
    boolean frameScheduled;
    Choreographer.FrameCallback frameCallback;
    static boolean foreground;

    FrameDispatcher() {
        // Coming back to the foreground restarts the loop that stopped when the app went to the
        // background.
        DeviceUtils.registerReceiver(AnalyticsHub.getInstance().getContext(), LocalEventConsts.EVENT_APP_TO_FOREGROUND, new LocalEvent() {
            @Override
            public final void onEvent(JSONObject jsonData, Object... args) {
                FrameDispatcher.this.scheduleFrame();
            }
        });
    }

    public static synchronized void setForeground() {
        foreground = true;
    }

    /**
     * Adds a listener at most once, then tries to start the loop. A listener added while the loop
     * is running joins on the next pass.
     */
    public final void addListener(FrameListener listener) {
        synchronized(this.listeners) {
            if(!this.listeners.contains(listener)) {
                this.listeners.add(listener);
            }
        }

        this.scheduleFrame();
    }

    /**
     * Removal is posted to the main handler, so it runs between frame passes and never during an
     * iteration on that thread.
     */
    public final void removeListener(final FrameListener listener) {
        this.handler.post(new SafeRunnable() {
            @Override
            public final void safeRun() {
                synchronized (FrameDispatcher.this.listeners) {
                    FrameDispatcher.this.listeners.remove(listener);
                }
            }
        });
    }

    /**
     * With no listeners nothing is scheduled; together with frameScheduled, this keeps at most one
     * loop pending.
     */
    private void scheduleFrame() {
        synchronized(this.listeners) {
            if(this.listeners.isEmpty()) {
                return;
            }
        }

        synchronized(this) {
            if(!this.frameScheduled) {
                this.frameScheduled = true;
            } else {
                return;
            }
        }

        this.handler.post(new FrameTask(this));
    }

    static final class FrameTask extends SafeRunnable {
        private FrameDispatcher dispatcher;

        FrameTask(FrameDispatcher dispatcher) {
            this.dispatcher = dispatcher;
        }

        @Override
        public final void safeRun() {
            // Listeners are notified in the order they were added while the list lock is held.
            synchronized (this.dispatcher.listeners) {
                Iterator iterator = this.dispatcher.listeners.iterator();

                while (iterator.hasNext()) {
                    FrameListener listener = (FrameListener) iterator.next();
                    listener.onFrameChanged();
                }
            }

            synchronized (this.dispatcher) {
                if (AnalyticsHub.getInstance().getAppState().isForeground()) {
                    // Once the flag is set, the frame loop stops rescheduling itself.
                    synchronized (FrameDispatcher.class) {
                        if (FrameDispatcher.foreground) {
                            return;
                        }
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // One callback is created per loop and reused every frame; it is dropped
                        // when the loop stops.
                        if (this.dispatcher.frameCallback == null) {
                            this.dispatcher.frameCallback = new FrameTaskCallback(this);
                        }

                        Choreographer.getInstance().postFrameCallback(this.dispatcher.frameCallback);
                    } else {
                        // Without Choreographer, a 50 ms delay stands in for a frame and reposts
                        // this same task.
                        this.dispatcher.handler.postDelayed(this, 50L);
                    }
                } else {
                    // Resetting both fields lets the next scheduleFrame call start a fresh loop
                    // with a new callback.
                    this.dispatcher.frameScheduled = false;
                    this.dispatcher.frameCallback = null;
                }

            }
        }
    }

    static final class FrameTaskCallback implements Choreographer.FrameCallback {
        private FrameTask task;

        FrameTaskCallback(FrameTask task) {
            this.task = task;
        }

        /**
         * Runs the same task each frame, so every frame repeats the notify-then-reschedule pass.
         */
        @Override
        public final void doFrame(long frameTimeNanos) {
            this.task.run();
        }
    }
}
