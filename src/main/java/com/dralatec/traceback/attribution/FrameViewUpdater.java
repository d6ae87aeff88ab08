/*
 * Keeps the tracker's list of views in step with the views visible after each frame change: newly
 * visible views are added and announced to every listener with onViewAdded, and views no longer
 * visible are removed and announced with onViewRemoved.
 */
package com.dralatec.traceback.attribution;

import android.view.View;

import com.dralatec.traceback.FrameListener;

import java.util.ArrayList;
import java.util.List;

final class FrameViewUpdater implements FrameListener {
    private WindowViewTracker tracker;
    private ArrayList previousViews;

    FrameViewUpdater(WindowViewTracker tracker, ArrayList previousViews)
    {
        this.tracker = tracker;
        this.previousViews = previousViews;
    }

    @Override
    public final void onFrameChanged() {
        List newViews = WindowViewTracker.getVisibleViews();
        // previousViews is scratch space, filled with a copy of tracker.views; each still-visible
        // view is struck out below, so only vanished views remain, e.g. tracked A,B and visible
        // B,C adds C and removes A.
        previousViews.clear();
        for (int i = 0; i < tracker.views.size(); ++i)
        {
            previousViews.add(tracker.views.get(i));
        }
        for (int i = 0; i < newViews.size(); ++i)
        {
            View view = (View)newViews.get(i);
            previousViews.remove(view);
            if (!tracker.views.contains(view))
            {
                tracker.views.add(view);
                for (WindowViewTracker.ViewListener l: (ArrayList<WindowViewTracker.ViewListener>) tracker.listeners)
                {
                    l.onViewAdded(view);
                }
            }
        }
        for (int i = 0; i < previousViews.size(); ++i)
        {
            View view = (View)previousViews.get(i);
            tracker.views.remove(view);
            for (WindowViewTracker.ViewListener l: (ArrayList<WindowViewTracker.ViewListener>) tracker.listeners)
            {
                l.onViewRemoved(view);
            }
        }
        // Emptied so the scratch list keeps no views between frames.
        previousViews.clear();
    }
}
