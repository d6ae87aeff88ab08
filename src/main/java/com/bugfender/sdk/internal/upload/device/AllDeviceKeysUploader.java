/*
 * Uploads every pair in the device key-value store for this device, clearing each key's pending
 * mark right after its upload succeeds. It stops at the first network failure and returns that
 * exception in the result. call runs sendAll for an executor.
 */
package com.bugfender.sdk.internal.upload.device;

import com.bugfender.sdk.internal.core.errors.network.NetworkException;
import com.bugfender.sdk.internal.core.storage.KeyValueStore;
import com.bugfender.sdk.internal.core.model.Device;
import com.bugfender.sdk.internal.core.network.Network;
import com.bugfender.sdk.internal.core.operations.upload.Result;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

public class AllDeviceKeysUploader implements Callable {

    private final Network network;
    private final KeyValueStore<String> keyValueStore;
    private final Device device;

    public AllDeviceKeysUploader(Network network, KeyValueStore<String> keyValueStoreManager, Device device) {
        this.network = network;
        this.keyValueStore = keyValueStoreManager;
        this.device = device;
    }

    public Result<Boolean> sendAll() {
        Result result;
        Map<String, ?> values = keyValueStore.getAll();
        Set<String> keys = values.keySet();
        for (String key : keys) {
            try {
                // Values are turned into text with String.valueOf, so a null value is sent as the
                // text "null".
                network.sendDeviceKey(device.getDeviceId(), device.getApplicationId(), key, String.valueOf(values.get(key)));
                keyValueStore.removePending(key);
            } catch (NetworkException e) {
                // Keys sent before the failure stay cleared, and keys after it are not tried. An
                // empty store returns true.
                result = new Result<>(false, e);
                return result;
            }
        }
        result = new Result<>(true);
        return result;
    }

    @Override
    public Object call() {
        return sendAll();
    }
}
