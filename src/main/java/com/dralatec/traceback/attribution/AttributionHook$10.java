package com.dralatec.traceback.attribution;

import com.kochava.base.AttributionListener;
import com.dralatec.traceback.IntegrationUtils;

final class AttributionHook$10 implements IntegrationUtils.ObjectFieldChecker {
    private AttributionHook outer;

    AttributionHook$10(AttributionHook hook) {
        this.outer = hook;
    }

    @Override
    public final boolean check(IntegrationUtils.ObjectField field) {
        return AttributionListener.class.isAssignableFrom(field.getField().getType());
    }
}
