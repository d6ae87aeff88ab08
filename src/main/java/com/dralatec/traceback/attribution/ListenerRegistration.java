/*
 * Adds a listener to a WindowViewTracker, first replaying onViewAdded for each view already
 * tracked so the listener starts with the current set.
 */
package com.dralatec.traceback.attribution;

import android.view.View;

import com.dralatec.traceback.SafeRunnable;

import java.util.ArrayList;

final class ListenerRegistration extends SafeRunnable {
    private WindowViewTracker tracker;
    private WindowViewTracker.ViewListener listener;

    ListenerRegistration(WindowViewTracker tracker, WindowViewTracker.ViewListener listener)
    {
        this.tracker = tracker;
        this.listener = listener;
    }

    @Override
    public final void safeRun() {
        for (View v: (ArrayList<View>) tracker.views)
        {
            listener.onViewAdded(v);
        }
        tracker.listeners.add(listener);
        // Only the first listener installs a FrameViewUpdater, so later registrations share that
        // one frame hook.
        if (tracker.listeners.size() == 1)
        {
            ArrayList previousViews = new ArrayList(tracker.views);
            ViewTracker.addFrameListener(new FrameViewUpdater(tracker, previousViews));
        }

    }
}
