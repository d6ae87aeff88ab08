package com.dralatec.traceback.attribution;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the configuration JSON and answers typed lookups against it, falling back to built-in
 * defaults when a key is absent. Construction loads the last saved JSON from the hub's storage.
 * Depending on AnalyticsHub.shouldRefresh, it then either starts fetchConfig or marks itself ready
 * at once. A fetch completes in ConfigLoadListener, which swaps config on the main thread and
 * calls notifyReady. Callers register through addReadyCallback, which runs a callback immediately
 * once ready and otherwise queues it until then.
 */
public final class RemoteConfig {
    private static long cipherKey = 8918539234580669582L;
    private static char[] encodedChars = {};
    /**
     * Timeout defaults are in milliseconds: 24 hours is 86,400,000 and 120 seconds is 120,000,
     * both within int range, so the constructor's casts lose nothing.
     */
    private final int connectTimeoutMillis;
    private final int defaultMaxRetries;
    private final int defaultPort;
    private final double defaultSampleRate;
    private final boolean enabled;
    private final String defaultApiKey;
    private final String defaultHost;
    private final int retryTimeoutMillis;
    private final int sessionTimeoutMillis;
    private final int uploadTimeoutMillis;
    /**
     * False until notifyReady runs; it is read and written only under this object's monitor,
     * together with readyCallbacks.
     */
    private boolean ready;
    private ArrayList readyCallbacks;
    /**
     * Package-visible so ConfigLoadListener can swap in fetched JSON; it starts as the stored copy
     * or an empty object, since loadConfig never returns null.
     */
    JSONObject config;

    RemoteConfig() {
        this.enabled = true;
        this.sessionTimeoutMillis = (int) TimeUnit.HOURS.toMillis(24L);
        this.uploadTimeoutMillis = (int) TimeUnit.HOURS.toMillis(24L);
        this.retryTimeoutMillis = (int) TimeUnit.HOURS.toMillis(24L);
        this.connectTimeoutMillis = (int) TimeUnit.SECONDS.toMillis(120L);
        this.defaultMaxRetries = 40;
        this.defaultSampleRate = 5.0;
        this.defaultPort = 9985;
        this.defaultHost = decodeKey(0, '\ub0e2', 7).intern();
        this.defaultApiKey = decodeKey(7, '\u2adb', 9).intern();
        // Must be loaded before the refresh check below, which reads its interval from this JSON.
        this.config = loadConfig();
        this.ready = false;
        this.readyCallbacks = new ArrayList();

        String lastRefresh = decodeKey(79, '\ud83f', 3).intern();
        // The stored JSON may override the refresh interval; otherwise retryTimeoutMillis, 24
        // hours, is used, and the decoded second argument goes to shouldRefresh unchanged.
        if (AnalyticsHub.getInstance().shouldRefresh(
                this.config.optInt(lastRefresh, this.retryTimeoutMillis),
                decodeKey(16, '\u0fa2', 18).intern())) {
            this.fetchConfig();
        } else {
            // Without a refresh the stored copy counts as current, so callbacks registered later
            // run immediately.
            this.notifyReady();
        }
    }

    private static JSONObject loadConfig() {
        AnalyticsHub hub = AnalyticsHub.getInstance();
        String key = decodeKey(34, '\0', 13).intern();
        String stored = hub.getStorage().getString(key);

        if (stored == null) {
            // With nothing stored yet, an empty object makes every getter return its default.
            return new JSONObject();
        }

        try {
            return new JSONObject(stored);
        } catch (JSONException e) {
            // Unparsable stored text is treated the same as none instead of failing construction.
            return new JSONObject();
        }
    }

    final void fetchConfig() {
        // The path is passed through TracebackConfig.decorate before loading; ConfigLoadListener
        // handles both success and failure.
        String configUrl = TracebackConfig.getInstance().decorate(
                decodeKey(47, '\0', 6).intern());
        DeviceUtils.startLoad(configUrl, new ConfigLoadListener(this));
    }

    /**
     * Each char is encodedChars[offset + i] XOR i times cipherKey XOR mask, truncated to 16 bits;
     * length chars are produced.
     */
    private static String decodeKey(int offset, char mask, int length) {
        char[] key = new char[length];
        for (int i = 0; i < length; i++) {
            key[i] = (char) (encodedChars[offset + i] ^ i * cipherKey ^ mask);
        }
        return new String(key);
    }

    /**
     * Runs the queued callbacks while holding the lock, then clears the list, so each queued
     * callback fires once per call.
     */
    final synchronized void notifyReady() {
        ready = true;

        for (Object cb : readyCallbacks) {
            ((ConfigReadyCallback) cb).onReady(this);
        }

        readyCallbacks.clear();
    }

    public final synchronized void addReadyCallback(ReadyCallback callback) {
        // Checked under the same lock notifyReady uses, so a callback is either run here or queued
        // before notifyReady drains the list.
        if (this.ready) {
            callback.onReady(this);
        } else {
            this.readyCallbacks.add(callback);
        }
    }

    public final int getConnectTimeout() {
        String key = decodeKey(53, '\u58bd', 3).intern();
        return this.config.optInt(key, this.connectTimeoutMillis);
    }

    public final int getMaxRetries() {
        String key = decodeKey(56, '\u2fac', 3).intern();
        return this.config.optInt(key, 40);
    }

    public final int getPort() {
        String key = decodeKey(59, '\u1de3', 3).intern();
        return this.config.optInt(key, 9985);
    }

    public final double getSampleRate() {
        String key = decodeKey(62, '\0', 3).intern();
        return this.config.optDouble(key, 5.0);
    }

    /**
     * The host sits in a nested object; a missing object and a missing field both give the
     * built-in host that the constructor also stores as defaultHost.
     */
    public final String getHost() {
        String backsyncKey = decodeKey(65, '\0', 3).intern();
        JSONObject backsync = this.config.optJSONObject(backsyncKey);

        if (backsync == null) {
            return decodeKey(0, '\ub0e2', 7).intern();
        }

        String hostKey = decodeKey(68, '\0', 1).intern();
        return backsync.optString(hostKey, decodeKey(0, '\ub0e2', 7).intern());
    }

    /**
     * Same nested lookup as getHost, falling back to the built-in key stored as defaultApiKey.
     */
    public final String getApiKey() {
        String backsyncKey = decodeKey(65, '\0', 3).intern();
        JSONObject backsync = this.config.optJSONObject(backsyncKey);

        if (backsync == null) {
            return decodeKey(7, '\u2adb', 9).intern();
        }

        String keyKey = decodeKey(69, '\u46aa', 1).intern();
        return backsync.optString(keyKey, decodeKey(7, '\u2adb', 9).intern());
    }

    public final boolean isEnabled() {
        String key = decodeKey(70, '\0', 3).intern();
        return this.config.optBoolean(key, true);
    }

    public final int getSessionTimeout() {
        String key = decodeKey(73, '\u155c', 3).intern();
        return this.config.optInt(key, this.sessionTimeoutMillis);
    }

    public final int getUploadTimeout() {
        String key = decodeKey(76, '\0', 3).intern();
        return this.config.optInt(key, this.uploadTimeoutMillis);
    }
}
