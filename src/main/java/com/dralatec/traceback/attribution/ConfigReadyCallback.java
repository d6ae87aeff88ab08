package com.dralatec.traceback.attribution;

/**
 * Notified once a {@link RemoteConfig} is ready.
 */
public interface ConfigReadyCallback {
    void onReady(RemoteConfig config);
}
