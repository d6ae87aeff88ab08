package com.dralatec.traceback.attribution;

import com.kochava.base.AttributionListener;
import com.kochava.base.AttributionUpdateListener;
import com.kochava.base.Tracker;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.SafeRunnable;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

final class AttributionHook$3 extends SafeRunnable {
    private AttributionHook outer;

    AttributionHook$3(AttributionHook hook) {
        this.outer = hook;
    }

    @Override
    public final void safeRun() {
        try {
            Field trackerField = IntegrationUtils.getFirstFieldOfType(Tracker.class, Tracker.class, 4 * 2, 0);
            trackerField.setAccessible(true);
            Object tracker = trackerField.get(null);
            List names = Arrays.asList(new String[]{AttributionHook.buildString(62, 17, '\u6a78').intern()});
            AttributionHook$5 fieldGetter = new AttributionHook$5(this.outer);
            if (this.outer.hasUpdateListenerClass()) {
                IntegrationUtils.ObjectField updateField = IntegrationUtils.getObjectField(tracker, new AttributionHook$2(this.outer), fieldGetter, names, 11 - 7, false);
                if (updateField == null) {
                    return;
                }

                AttributionUpdateListener updateListener = (AttributionUpdateListener) updateField.getValue();
                if (!(updateListener instanceof AttributionHook.UpdateListenerWrapper)) {
                    updateField.setValue(this.outer.new UpdateListenerWrapper(updateListener));
                }
            } else if (this.outer.hasAttributionListenerClass()) {
                IntegrationUtils.ObjectField listenerField = IntegrationUtils.getObjectField(tracker, new AttributionHook$10(this.outer), fieldGetter, names, 4, false);
                if (listenerField == null) {
                    return;
                }

                AttributionListener listener = (AttributionListener) listenerField.getValue();
                if (!(listener instanceof AttributionHook.ListenerWrapper)) {
                    listenerField.setValue(this.outer.new ListenerWrapper(listener));
                }

                return;
            }

            return;
        } catch (Throwable e) {
            IntegrationUtils.sendErrorForIntegration(AttributionHook.buildString(0, 25, '\u1ebd').intern(), AttributionHook.buildString(79, 25, '\0').intern(), AttributionHook.buildString(104, 7, '\0').intern(), e);
        }
    }
}
