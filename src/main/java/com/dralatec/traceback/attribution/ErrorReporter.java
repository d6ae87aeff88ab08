/*
 * Builds error log lines and forwards errors to reportError on the core singleton, attaching a
 * caller line number read from the current thread's stack trace. The public entry points differ in
 * which stack frame they read, what they print locally and whether they pass the line number on
 * for dispatchLog to append. Fixed text comes from decode, which runs the ciphered chars through
 * CharCipher and a second XOR pass. Because the frame index is fixed, the line number is right
 * only when the expected number of calls sits between the caller and the reporter.
 */
package com.dralatec.traceback.attribution;

import android.text.TextUtils;
import android.util.Log;

import com.dralatec.traceback.LogUtils;

import org.json.JSONObject;

public final class ErrorReporter {
    private static int bootToken = 1;
    private static long decodeKey = -6754789893306978059L;
    private static int bootCounter = 0;

    // region : send error with the stack trace
    public static void logError(String infoTag, String metaMessage, Throwable metaException, boolean forReporting) {
        // Takes the line number of the frame four entries down the stack; wrapping this method in
        // another helper shifts the reported line to that helper.
        int hiddenLineNumber = Thread.currentThread().getStackTrace()[4].getLineNumber();
        if (!forReporting) {
            LogUtils.LogError(infoTag, (decode("").intern() + hiddenLineNumber));
            LogUtils.LogError(infoTag, metaMessage, metaException);
        } else {
            // In reporting mode the message and the exception go to separate log calls, and the
            // exception call is skipped when it is null.
            LogUtils.LogError(infoTag, metaMessage);
            if (metaException != null) {
                int counter = bootToken + 61;
                bootCounter = counter % 128;
                LogUtils.LogError(infoTag, decode("").intern(), metaException);
            }
        }
        JSONObject optionalJson = null;
        boolean appendLineNumber = false;
        // Passes false, so dispatchLog reports the location built here unchanged and prints
        // nothing more locally.
        dispatchLog(infoTag, metaMessage, decode("").intern() + hiddenLineNumber, hiddenLineNumber, metaException, optionalJson, appendLineNumber);
    }
    // endregion : send error with the stack trace


    // region : Log error with additional JSON for reporting
    public static void logErrorWithJson(String infoTag, String metaMessage, String stack, Throwable metaException, JSONObject reportData) {
        // Reads one frame deeper than the other entry points, so it matches callers that reach it
        // through one extra call.
        int hiddenLineNumber = Thread.currentThread().getStackTrace()[5].getLineNumber();
        // Passes true, so dispatchLog appends the line number to the supplied stack text and also
        // logs the location and message locally.
        dispatchLog(infoTag, metaMessage, stack, hiddenLineNumber, metaException, reportData, true);
    }
    // endregion : Log error with additional JSON for reporting


    // region : Log exception with the stack trace
    public static void logException(String infoTag, String metaMessage, String stack, Throwable metaException) {
        int hiddenLineNumber = Thread.currentThread().getStackTrace()[4].getLineNumber();
        dispatchLog(infoTag, metaMessage, stack, hiddenLineNumber, metaException, null, false);
    }
    // endregion : Log exception with the stack trace


    // region : Dispatch logs internally
    private static void dispatchLog(String tag, String message, String location, int lineNumber, Throwable error, JSONObject extras, boolean appendLineNumber) {
        String reportedLocation;
        if (appendLineNumber) {
            reportedLocation = location + decode("").intern() + lineNumber;
            LogUtils.LogError(tag, decode("").intern() + reportedLocation + decode("").intern());
            LogUtils.LogError(tag, message, error);
        } else {
            reportedLocation = location;
        }
        // Log.getStackTraceString returns an empty string for a null throwable, so a call without
        // an exception still reports.
        DralatecCore.getInstance().reportError(tag, message, reportedLocation, Log.getStackTraceString(error), extras);
    }
    // endregion : Dispatch logs internally


    // region : In-app Logs
    public static void logMessage(String tag, String message, String location, String details) {
        int hiddenLineNumber = Thread.currentThread().getStackTrace()[4].getLineNumber();

        // TextUtils.isEmpty is true for both null and "", so a missing location means nothing is
        // logged or reported.
        if (!TextUtils.isEmpty(location)) {
            String stack = location + decode("").intern() + hiddenLineNumber;
            LogUtils.LogError(tag, decode("").intern() + stack + decode("").intern());
            // A null details value leaves the message alone instead of appending the text "null".
            LogUtils.LogError(tag, message + (details != null ? decode("").intern() + details : ""));
            DralatecCore.getInstance().reportError(tag, message, stack, details, null);
        }
    }
    // endregion : In-app Logs


    // Decodes an obfuscated string; the first four decoded chars are the key block
    private static String decode(String encoded) {
        int counter = bootCounter + 3;
        bootToken = counter % 128;
        char[] chars = CharCipher.transform(decodeKey, encoded.toCharArray());
        // Characters 0 to 3 stay untouched as the key block; each later char is XORed with one of
        // them in rotation and with a multiple of decodeKey, so index 6 uses chars[2] and 2 *
        // decodeKey.
        for (int index = 4; index < chars.length; index++) {
            int loopCounter = bootToken + 63;
            bootCounter = loopCounter % 128;
            chars[index] = (char) (chars[index] ^ chars[index % 4] ^ (index - 4) * decodeKey);
        }
        // Drops the four key chars, so the result is four chars shorter than the transformed
        // array.
        return new String(chars, 4, chars.length - 4);
    }
}
