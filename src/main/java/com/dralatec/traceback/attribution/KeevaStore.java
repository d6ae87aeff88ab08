/*
 * Wraps a Keeva instance bound to the application context from CoreManager, opened with the given
 * passcode and user id, and forwards every count, query, read, write and delete to Keeva's
 * non-encrypted-key variants.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.keeva.Keeva;
import com.dralatec.keeva.KeevaConfig;
import com.dralatec.traceback.LogUtils;

import java.util.HashMap;

public final class KeevaStore {

    public KeevaStore(String passcode, String userId) {
        // The |= can only switch Keeva debug logging on when SDK logging is on; it never switches
        // it off.
        KeevaConfig.logDebug |= LogUtils.logDebug;
        keeva = new Keeva(CoreManager.getInstance().getContext(), passcode, userId);
    }

    public final int count(String query) {
        return keeva.countForNonEncryptedQuery(query);
    }

    public final HashMap<String, String> getByQuery(String query) {
        return keeva.getForNonEncryptedQuery(query);
    }

    /**
     * The limit caps how many matching entries come back, which is how EventStorage loads a batch.
     */
    public final HashMap<String, String> getByQuery(String query, int limit) {
        return keeva.getForNonEncryptedQuery(query, limit);
    }

    public final String getValue(String key) {
        return keeva.getForNonEncryptedKey(key);
    }

    public final void removeValue(String key) {
        keeva.removeForNonEncryptedKey(key);
    }

    public final void putValue(String key, String value) {
        keeva.putForNonEncryptedKey(key, value);
    }

    private Keeva keeva;
}
