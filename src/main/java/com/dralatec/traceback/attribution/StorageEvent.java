/*
 * Wraps a JSON envelope holding an id and a nested payload object whose fields include a timestamp
 * and a sequence number. The constructor validates these fields, compareTo orders events by
 * timestamp and then sequence so a PriorityQueue yields the oldest first, and equals and hashCode
 * rely on the id alone.
 */
package com.dralatec.traceback.attribution;

import org.json.JSONException;
import org.json.JSONObject;

public final class StorageEvent implements Comparable
{
    private JSONObject json;
    private boolean fromStorage;

    /**
     * For example, timestamps 100 and 200 give -1; equal timestamps 100 with sequences 3 and 5
     * give -1; equal timestamp and sequence give 0; passing a non-StorageEvent throws
     * ClassCastException.
     */
    public int compareTo(Object obj)
    {
        StorageEvent performedEvent = (StorageEvent)obj;
        long timestamp1 = getTimestamp();
        long timestamp2 = performedEvent.getTimestamp();
        return timestamp1 < timestamp2 ? -1 : timestamp1 == timestamp2 ? getSequence() < performedEvent.getSequence() ? -1 : getSequence() == performedEvent.getSequence() ? 0 : 1 : 1;
    }

    /**
     * Validation runs before any field is assigned, so an invalid envelope throws and no object is
     * created.
     */
    public StorageEvent(JSONObject json, boolean fromStorage) throws JSONException {
        validate(json);
        this.json = json;
        this.fromStorage = fromStorage;
    }

    public synchronized JSONObject getJson() {
        return json;
    }

    /**
     * Truncation mutates the same JSONObject that getJson hands out, so earlier callers holding it
     * see the shortened strings.
     */
    public synchronized void recycle() {
        if(json == null)
            return;
        JsonTruncator.truncateStrings(json);
    }

    public JSONObject getPayload() {
        return getJson().optJSONObject(decode(0, 8, '\0').intern());
    }

    private long getTimestamp() {
        return getJson().optJSONObject(decode(0, 8, '\0').intern()).optLong(decode(12, 2, '\u0392').intern());
    }

    private long getSequence() {
        // Read with optInt and widened to long; a missing field gives 0.
        return getJson().optJSONObject(decode(0, 8, '\0').intern()).optInt(decode(14, 2, '\u98d1').intern());
    }

    public String getId() {
        return getJson().optString(decode(16, 4, '\0').intern());
    }

    public String toString() {
        return getJson().toString();
    }

    /**
     * Two events with the same id are equal even if their payloads differ, which matches hashCode.
     */
    public boolean equals(Object o) {
        if(this == o)
            return true;
        if(o == null || getClass() != o.getClass())
            return false;
        StorageEvent event = (StorageEvent) o;
        return getJson().optString(decode(16, 4, '\0').intern()).equals(event.getJson().optString(decode(16, 4, '\0').intern()));
    }

    public int hashCode() {
        return getJson() != null ? getId().hashCode() : 0;
    }

    /**
     * getJSONObject, getString and getLong throw JSONException themselves when a key is absent or
     * has the wrong type, so missing fields surface that way; a timestamp of 0 is rejected as
     * well.
     */
    private static void validate(JSONObject json) throws JSONException {
        if(json == null)
            throw new NullPointerException(decode(20, 24, '\ub045').intern());
        if(json.getJSONObject(decode(0, 8, '\0').intern()) == null)
            throw new JSONException(decode(44, 32, '\0').intern());
        if(json.getJSONObject(decode(0, 8, '\0').intern())
            .getString(decode(8, 4, '\0').intern()) == null)
            throw new JSONException(decode(76, 24, '\u8bf3').intern());
        if(json.getJSONObject(decode(0, 8, '\0').intern())
            .getLong(decode(12, 2, '\u0392').intern()) == 0L)
            throw new JSONException(decode(100, 21, '\0').intern());
        if(json.getString(decode(16, 4, '\0').intern()) == null)
            throw new JSONException(decode(121, 24, '\0').intern());
    }

    // Decodes an obfuscated string from the table with a position-dependent XOR.
    private static String decode(int offset, int length, char mask) {
        char[] out = new char[length];
        for (int i = 0; i < length; i++) {
            // Char i is table entry offset+i XORed with i times the seed, narrowed to a char, and
            // with the mask.
            out[i] = (char) (decodeTable[offset + i] ^ i * decodeSeed ^ mask);
        }
        return new String(out);
    }

    private static long decodeSeed = -9035183737856839111L;
    private static char[] decodeTable = {};
}
