/*
 * Stores one model's key and value in the key-value store, picking the typed put method from the
 * value's runtime type. call runs write for an executor.
 */
package com.bugfender.sdk.internal.upload.device;

import com.bugfender.sdk.internal.core.storage.KeyValueStore;
import com.bugfender.sdk.internal.core.model.Model;

import java.util.concurrent.Callable;

public class DeviceKeyWriter<T> implements Callable {
    private final KeyValueStore<String> keyValueStore;

    private Model<T> model;

    public DeviceKeyWriter(KeyValueStore<String> deviceKeyValueManager, Model<T> model) {
        this.keyValueStore = deviceKeyValueManager;
        this.model = model;
    }

    /**
     * Types are checked in this order: Float, Integer, String, Boolean. Any other type, including
     * a null value, writes nothing and returns false. For example, a Long value of 5 returns
     * false. Otherwise the result is whatever the chosen put method returns.
     */
    public Boolean write() {
        return model.getValue() instanceof Float ? keyValueStore.putFloat(this.model.getKey(), (Float)model.getValue())
            : model.getValue() instanceof Integer ? keyValueStore.putInteger(this.model.getKey(), (Integer)model.getValue())
            : model.getValue() instanceof String ? keyValueStore.putString(this.model.getKey(), (String)model.getValue())
            : model.getValue() instanceof Boolean ? keyValueStore.putBoolean(this.model.getKey(), (Boolean)model.getValue())
            : false;
    }

    @Override
    public Object call() {
        return write();
    }
}
