/*
 * Sends debug messages and exceptions with their stack traces to the Android log under one fixed
 * tag.
 */
package org.torbezo;

import android.util.Log;

public class Logger {
    private static final String TAG = "NanoPushNotif";

    public static void Log(String message) {
        Log.d(TAG, message);
    }

    public static void LogException(Exception ex) {
        Log.e(TAG, ex.toString(), ex);
    }
}
