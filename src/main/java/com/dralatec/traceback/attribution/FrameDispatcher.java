package com.dralatec.traceback.attribution;

import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import com.dralatec.traceback.FrameListener;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.SafeRunnable;

import java.util.ArrayList;

import org.json.JSONObject;

public class FrameDispatcher {

    ArrayList listeners = new ArrayList();
    Handler handler = new Handler(Looper.getMainLooper());
    boolean frameScheduled;
    Choreographer.FrameCallback frameCallback;
    static boolean foreground;

    FrameDispatcher() {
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

    public final void addListener(FrameListener listener) {
        synchronized(this.listeners) {
            if(!this.listeners.contains(listener)) {
                this.listeners.add(listener);
            }
        }

        this.scheduleFrame();
    }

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

        this.handler.post(new FrameDispatcher$4(this));
    }
}
