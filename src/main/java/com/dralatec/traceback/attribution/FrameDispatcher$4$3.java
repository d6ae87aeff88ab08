package com.dralatec.traceback.attribution;

import android.view.Choreographer;

final class FrameDispatcher$4$3 implements Choreographer.FrameCallback {
    private FrameDispatcher$4 task;

    FrameDispatcher$4$3(FrameDispatcher$4 task) {
        this.task = task;
    }

    @Override
    public final void doFrame(long frameTimeNanos) {
        this.task.run();
    }
}
