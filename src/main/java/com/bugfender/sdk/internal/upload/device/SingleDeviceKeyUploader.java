/*
 * Uploads one device key with a null value and removes that key from the local store only after
 * the upload succeeds. call runs sendKey for an executor.
 */
package com.bugfender.sdk.internal.upload.device;

import com.bugfender.sdk.internal.core.errors.network.NetworkException;
import com.bugfender.sdk.internal.core.storage.KeyValueStore;
import com.bugfender.sdk.internal.core.model.Device;
import com.bugfender.sdk.internal.core.network.Network;

import java.util.concurrent.Callable;

public class SingleDeviceKeyUploader implements Callable {
    private final KeyValueStore<String> keyValueStore;
    private final Network network;
    private final Device device;
    private String key;

    public SingleDeviceKeyUploader(KeyValueStore<String> deviceKeyValueManager, Network network, Device device,  String key) {
        this.keyValueStore = deviceKeyValueManager;
        this.network = network;
        this.device = device;
        this.key = key;
    }

    /**
     * A network failure returns false and leaves the local key in place. Otherwise the result is
     * that of removeKey.
     */
    public Boolean sendKey() {
        Boolean result;
        try {
            network.sendDeviceKey(device.getDeviceId(), device.getApplicationId(), key, null);
            result = keyValueStore.removeKey(key);
        } catch (NetworkException e) {
            result = false;
        }
        return result;
    }

    @Override
    public Object call() {
        return sendKey();
    }
}
