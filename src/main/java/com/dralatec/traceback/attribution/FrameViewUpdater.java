package com.dralatec.traceback.attribution;

import android.view.View;

import com.dralatec.traceback.FrameListener;

import java.util.ArrayList;
import java.util.List;

final class FrameViewUpdater implements FrameListener {
    private ViewTracker2 tracker;
    private ArrayList previousViews;

    FrameViewUpdater(ViewTracker2 tracker, ArrayList previousViews)
    {
        this.tracker = tracker;
        this.previousViews = previousViews;
    }

    @Override
    public final void onFrameChanged() {
        List newViews = ViewTracker2.getVisibleViews();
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
                for (ViewTracker2.ViewListener l: (ArrayList<ViewTracker2.ViewListener>) tracker.listeners)
                {
                    l.onViewAdded(view);
                }
            }
        }
        for (int i = 0; i < previousViews.size(); ++i)
        {
            View view = (View)previousViews.get(i);
            tracker.views.remove(view);
            for (ViewTracker2.ViewListener l: (ArrayList<ViewTracker2.ViewListener>) tracker.listeners)
            {
                l.onViewRemoved(view);
            }
        }
        previousViews.clear();
    }
}
