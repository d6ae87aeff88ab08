/*
 * Keeps events as JSON strings in a KeevaStore, each under a key made of a prefix plus the event
 * id, and copies each write to a second mirror store when the core manager reports mirroring on.
 * addEvent writes entries, loadEvents reads a bounded batch back into a priority queue ordered by
 * StorageEvent.compareTo, and removeEvent deletes from the primary store. An empty flag is seeded
 * from the stored count at construction, cleared by each successful add and set when a load finds
 * nothing.
 */
package com.dralatec.traceback.attribution;

import android.text.TextUtils;

import com.dralatec.traceback.LogUtils;

import java.util.HashMap;
import java.util.PriorityQueue;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventStorage {
    private static int[] decodeKey = {};
    private static int decodeCounter = 1;
    private boolean pending;
    private String keyPrefix;
    private int maxEvents;
    private String tag;
    private KeevaStore store;
    private KeevaStore mirrorStore;
    private boolean empty;

    /**
     * Fields first get defaults and are then overwritten, which leaves maxEvents fixed at 10000;
     * mirrorStore is created only if mirroring is enabled at this moment, using the configured API
     * key as passcode, and otherwise stays null.
     */
    public EventStorage(String tag, String keyPrefix, KeevaStore store) {
        this.pending = false;
        this.keyPrefix = "";
        this.maxEvents = 0;
        this.empty = true;
        this.tag = tag;
        this.keyPrefix = keyPrefix;
        this.maxEvents = 10000;
        this.store = store;
        if (CoreManager.getInstance().isMirrorEnabled()) {
            final TracebackConfig config = TracebackConfig.getInstance();
            this.mirrorStore = new KeevaStore(config.getApiKey(), decode(new int[]{}, 14).intern());
        }
        // Seeds the empty flag from entries already in the store, so events left by an earlier run
        // count as pending.
        this.updateEmpty();
    }

    /**
     * Every call generates a fresh random UUID, so wrapping the same payload twice yields two
     * separate envelopes with distinct ids.
     */
    public static JSONObject wrapEvent(final JSONObject payload) throws JSONException {
        final JSONObject json = new JSONObject();
        json.put(decode(new int[]{}, 4).intern(), UUID.randomUUID().toString());
        json.put(decode(new int[]{}, 8).intern(), payload);
        return json;
    }

    /**
     * Returns null rather than an empty queue when the query matches nothing, and marks the
     * storage empty; callers must check for null.
     */
    public final PriorityQueue<StorageEvent> loadEvents(final int count) {
        final HashMap<String, String> map = this.store.getByQuery(this.keyPrefix + decode(new int[]{}, 1).intern(), count);
        if (map.isEmpty()) {
            this.setEmpty(true);
            return null;
        }
        final PriorityQueue<StorageEvent> priorityQueue = new PriorityQueue<StorageEvent>();
        // Map keys are ignored; any value that fails to parse or to pass StorageEvent validation
        // is logged and skipped, so the queue can be smaller than the map.
        for (final String s : map.values()) {
            try {
                final JSONObject json = new JSONObject(s);
                priorityQueue.add(new StorageEvent(json, true));
            }
            catch (Exception ex) {
                LogUtils.LogError(this.getTag(), decode(new int[]{}, 44).intern() + s);
            }
        }
        return priorityQueue;
    }

    public final int count() {
        return this.store.count(this.keyPrefix + decode(new int[]{}, 1).intern());
    }

    /**
     * The limit check uses >, so a store holding exactly 10000 entries still accepts one more,
     * giving at most 10001; beyond that new events are dropped without any log.
     */
    public final void addEvent(final StorageEvent storageEvent) {
        if (this.store.count(this.keyPrefix + decode(new int[]{}, 1).intern()) > this.maxEvents) {
            return;
        }
        final String string = storageEvent.getJson().toString();
        LogUtils.LogDebug(this.getTag(), decode(new int[]{}, 15).intern() + string);
        final String s = this.keyPrefix + storageEvent.getId();
        // The key is prefix plus id, so this only fails when both are empty.
        if (!TextUtils.isEmpty(s)) {
            this.store.putValue(s, string);
            if (CoreManager.getInstance().isMirrorEnabled()) {
                this.mirrorStore.putValue(s, string);
            }
            this.setEmpty(false);
            return;
        }
        LogUtils.LogError(this.getTag(), decode(new int[]{}, 44).intern());
    }

    /**
     * Only the primary store is touched; the mirror copy and the empty flag keep their current
     * state.
     */
    public final void removeEvent(final StorageEvent storageEvent) {
        this.store.removeValue(this.keyPrefix + storageEvent.getId());
    }

    // Decodes an obfuscated string stored as packed char blocks.
    private static String decode(final int[] data, final int length) {
        // Each int carries two chars, high half first, and each pair of ints forms one four-char
        // block decrypted with a copy of the key; the output holds twice as many chars as data and
        // is cut to length.
        final char[] block = new char[4];
        final char[] out = new char[data.length << 1];
        final int[] key = (int[]) decodeKey.clone();
        for (int i = 0; i < data.length; i += 2) {
            if ((decodeCounter + 95) % 2 != 0) {
            }
            block[0] = (char) (data[i] >>> 16);
            block[1] = (char) data[i];
            block[2] = (char) (data[i + 1] >>> 16);
            block[3] = (char) data[i + 1];
            BlockCipher.decrypt(block, key);
            out[i << 1] = block[0];
            out[(i << 1) + 1] = block[1];
            out[(i << 1) + 2] = block[2];
            out[(i << 1) + 3] = block[3];
        }
        return new String(out, 0, length);
    }

    private synchronized void setEmpty(final boolean b) {
        this.empty = b;
    }

    private void updateEmpty() {
        this.setEmpty(this.store.count(this.keyPrefix + decode(new int[]{}, 1).intern()) <= 0);
    }

    /**
     * Builds the log tag by placing the instance tag between two fixed pieces.
     */
    private String getTag() {
        return decode(new int[]{}, 21).intern() + this.tag + decode(new int[]{}, 1).intern();
    }
}
