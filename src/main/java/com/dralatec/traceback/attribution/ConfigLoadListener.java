package com.dralatec.traceback.attribution;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

/**
 * Receives the outcome of a configuration load started by RemoteConfig.fetchConfig. On success it
 * logs the JSON and saves it in the hub's storage along with a millisecond timestamp. It then
 * posts to the main thread, where the JSON becomes the owning RemoteConfig's config and its ready
 * callbacks fire. On failure it logs the reported version and registers a ReconnectEvent for the
 * network-connected event, so the load is retried once connectivity returns.
 */
final class ConfigLoadListener implements JsonEventHandler {
    private static int[] cipherKey = {};
    final RemoteConfig outer;

    ConfigLoadListener(RemoteConfig remoteConfig) {
        super();
        this.outer = remoteConfig;
    }

    @Override
    public final void onJsonReady(JSONObject json) {
        LogUtils.LogDebug(decodeKey(new int[]{}, 19).intern(), decodeKey(new int[]{}, 30).intern() + json.toString());

        AnalyticsHub hub = AnalyticsHub.getInstance();
        hub.getStorage().putString(decodeKey(new int[]{}, 13).intern(), json.toString());
        hub.getStorage().putString(decodeKey(new int[]{}, 18).intern(),
                Long.toString(DeviceUtils.currentTimeMillis()));

        final ConfigLoadListener self = this;
        new Handler(Looper.getMainLooper()).post(new SafeRunnable() {
            @Override
            public final void safeRun() {
                // Locking the RemoteConfig matches its synchronized notifyReady and
                // addReadyCallback, so the config swap and the callback dispatch happen as one
                // step.
                synchronized (self.outer) {
                    self.outer.config = json;
                    self.outer.notifyReady();
                }
            }
        });
    }

    @Override
    public final void onEvent(VersionedKey key) {
        // -1 is logged when no key was reported, so the message still ends in a number.
        int version = -1;

        if (key != null) {
            version = key.getVersion().getValue();
        }

        String message = decodeKey(new int[]{}, 34).intern() + version;
        LogUtils.LogError(decodeKey(new int[]{}, 19).intern(), message);

        AnalyticsHub hub = AnalyticsHub.getInstance();
        Context context = hub.getContext();
        // The ReconnectEvent keeps this listener, and through it the RemoteConfig, so it can call
        // fetchConfig again later.
        DeviceUtils.registerReceiver(context, LocalEventConsts.EVENT_NETWORK_CONNECTED,
                new ReconnectEvent(this));
    }

    /**
     * Splits each int into two 16-bit chars, high half first, and passes every four chars through
     * BlockCipher.encipher. It keeps the first length chars, so encoded must hold an even number
     * of ints: two ints give four chars.
     */
    private static String decodeKey(int[] encoded, int length) {
        // A copy of the key is passed, so any change the cipher makes to it stays local to this
        // call.
        int[] key = (int[]) cipherKey.clone();
        char[] words = new char[4];
        char[] result = new char[encoded.length << 1];

        int i = 0;
        while (i < encoded.length) {
            words[0] = (char) (encoded[i] >>> 16);
            words[1] = (char) encoded[i];
            words[2] = (char) (encoded[i + 1] >>> 16);
            words[3] = (char) encoded[i + 1];

            BlockCipher.encipher(words, key);

            result[i << 1] = words[0];
            result[(i << 1) + 1] = words[1];
            result[(i << 1) + 2] = words[2];
            result[(i << 1) + 3] = words[3];

            i += 2;
        }

        return new String(result, 0, length);
    }
}
