package com.dralatec.traceback.attribution;

import com.kochava.base.AttributionUpdateListener;
import com.dralatec.traceback.IntegrationUtils;

final class AttributionHook$2 implements IntegrationUtils.ObjectFieldChecker {
    private AttributionHook outer;

    AttributionHook$2(AttributionHook hook) {
        this.outer = hook;
    }

    @Override
    public final boolean check(IntegrationUtils.ObjectField field) {
        return AttributionUpdateListener.class.isAssignableFrom(field.getField().getType());
    }
}
