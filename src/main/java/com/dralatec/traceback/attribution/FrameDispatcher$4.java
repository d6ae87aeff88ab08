package com.dralatec.traceback.attribution;

import android.os.Build;
import android.view.Choreographer;

import com.dralatec.traceback.FrameListener;
import com.dralatec.traceback.SafeRunnable;

import java.util.Iterator;

final class FrameDispatcher$4 extends SafeRunnable  {
    private FrameDispatcher dispatcher;

    FrameDispatcher$4(FrameDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public final void safeRun() {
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

                if (Build.VERSION.SDK_INT >= 16) {
                    if (this.dispatcher.frameCallback == null) {
                        this.dispatcher.frameCallback = new FrameDispatcher$4$3(this);
                    }

                    Choreographer.getInstance().postFrameCallback(this.dispatcher.frameCallback);
                } else {
                    this.dispatcher.handler.postDelayed(this, 50L);
                }
            } else {
                this.dispatcher.frameScheduled = false;
                this.dispatcher.frameCallback = null;
            }

        }
    }

}
