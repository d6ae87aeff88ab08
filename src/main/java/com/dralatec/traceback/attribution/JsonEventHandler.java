/*
 * Callback contract that receives either a finished event JSON object or a versioned key.
 */
package com.dralatec.traceback.attribution;

import org.json.JSONObject;

public interface JsonEventHandler {
    void onJsonReady(JSONObject eventJson);

    void onEvent(VersionedKey key);
}
