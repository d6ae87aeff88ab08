/*
 * Walks a JSON tree in place and cuts every reachable string longer than the configured maximum,
 * adding a fixed suffix. Object keys and array slots each pass their value to truncateValue and
 * write back any string it returns, while nested objects and arrays recurse through the same
 * methods.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.LogUtils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonTruncator {

    private static char cipherKeyOne = '\u426b';
    private static char cipherKeyTwo = '\u308c';
    private static char cipherKeyThree = '\uf4fc';
    private static char cipherKeyFour = '\u22bc';
    private static int flowState = 1;

    public static void truncateStrings(JSONObject object) {
        try {
            Iterator<String> propertyKeys = object.keys();

            while (propertyKeys.hasNext()) {
                String propertyKey = propertyKeys.next();
                String truncatedValue = truncateValue(object.opt(propertyKey));

                if (truncatedValue != null) {
                    object.put(propertyKey, truncatedValue);
                }
            }
        } catch (JSONException e) {
            // A JSONException inside this object, including one from a nested array, stops its
            // walk and is only logged, never rethrown.
            LogUtils.LogError(decodeString("").intern(), decodeString("").intern(), e);
        }

    }

    private static void truncateArray(JSONArray jsonArray) throws JSONException {
        for (int i = 0; i < jsonArray.length(); i++) {
            Object currentValue = jsonArray.opt(i);
            String truncatedValue = truncateValue(currentValue);

            if (truncatedValue != null) {
                jsonArray.put(i, truncatedValue);
            }
        }
    }

    /**
     * Returns a string only for String input; null means there is nothing to write back, because a
     * container was already changed in place or the value is some other type.
     */
    private static String truncateValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            truncateStrings((JSONObject) value);
        } else {
            if (value instanceof JSONArray) {
                truncateArray((JSONArray) value);
                return null;
            }

            if (!(value instanceof String)) {
                return null;
            }

            String strValue = (String) value;
            // With a maximum of 5, "abcdefgh" becomes "abcde" plus the suffix, while shorter
            // strings come back unchanged.
            return strValue.length() > getMaxLength() ? strValue.substring(0, getMaxLength()) + decodeString("").intern() : strValue;
        }

        return null;
    }

    private static synchronized int getMaxLength() {
        return AnalyticsHub.getInstance().getConfig().getMaxLength();
    }

    /**
     * Deciphers the input two chars at a time with the four class keys; the first decoded char
     * gives the length of the result that follows it.
     */
    private static String decodeString(String param) {
        char[] input = param.toCharArray();
        char[] output = new char[input.length];
        char[] pair = new char[2];
        int index = 0;

        while(true) {
            if (index < input.length) {
                pair[0] = input[index];
                pair[1] = input[index + 1];

                StringCipher.applyCipher(pair, cipherKeyOne, cipherKeyFour, cipherKeyTwo, cipherKeyThree);

                output[index] = pair[0];
                output[index + 1] = pair[1];

                index += 2;
            } else {
                // First decoded char holds the length of the result
                char length = output[0];
                return new String(output, 1, length);
            }
        }
    }
}
