package com.dralatec.traceback.attribution;

import com.dralatec.traceback.IntegrationUtils;

import java.lang.reflect.Field;

final class AttributionHook$5 implements IntegrationUtils.FieldGetter {
    private AttributionHook outer;

    AttributionHook$5(AttributionHook hook) {
        this.outer = hook;
    }

    @Override
    public final Field[] get(Object target) {
        return IntegrationUtils.getFields(target, true);
    }
}
