/*
 * Tracks network connectivity in a static flag and relays each change as a local broadcast through
 * BroadcastHelper. onReceive reacts to a single action: when a boolean extra on the intent is true
 * it reports disconnection at once, otherwise it starts a thread that asks ConnectivityManager for
 * the active network and reports the result. isConnected and setConnected are static synchronized,
 * so readers and writers share the class lock.
 */
package com.dralatec.traceback.attribution;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LogUtils;

public final class NetworkReceiver extends BroadcastReceiver {
    private static char firstKey = '\u3164';
    private static char thirdKey = '\u62ec';
    private static char fourthKey = '\uc2e8';
    private static char secondKey = '\ue8a4';
    private static String logTag = decode("").intern();
    private static boolean connected;

    static {
        NetworkReceiver.connected = false;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // Intents with any other action are ignored.
        if (intent.getAction().equals(decode("").intern())) {
            LogUtils.LogDebug(NetworkReceiver.logTag, decode("").intern());
            if (intent.getBooleanExtra(decode("").intern(), false)) {
                LogUtils.LogDebug(NetworkReceiver.logTag, decode("").intern());
                // Here the broadcast goes out before the flag is cleared, so a listener reading
                // isConnected during its handling can still see true; the thread branch below sets
                // the flag first.
                BroadcastHelper.getInstance(context.getApplicationContext()).sendBroadcast(new Intent(LocalEventConsts.EVENT_NETWORK_DISCONNECTED));
                setConnected(false);
            }
            else {
                // The connectivity query runs on its own thread, so onReceive returns before the
                // flag is updated and isConnected may briefly report the previous state.
                new Thread() {
                    @Override
                    public final void run() {
                        if (queryConnectivity()) {
                            setConnected(true);
                            BroadcastHelper.getInstance(context.getApplicationContext()).sendBroadcast(new Intent(LocalEventConsts.EVENT_NETWORK_CONNECTED));
                        }
                        else {
                            setConnected(false);
                            BroadcastHelper.getInstance(context.getApplicationContext()).sendBroadcast(new Intent(LocalEventConsts.EVENT_NETWORK_DISCONNECTED));
                        }
                    }
                }.start();
            }
        }
    }

    public static synchronized boolean isConnected() {
        return NetworkReceiver.connected;
    }

    private static synchronized void setConnected(final boolean connected) {
        NetworkReceiver.connected = connected;
    }

    /**
     * Uses the CoreManager context rather than the receiver's; a null active network or one that
     * is not connected both yield false, and only the true case is logged.
     */
    public static boolean queryConnectivity() {
        final ConnectivityManager connectivityManager = (ConnectivityManager)CoreManager.getInstance().getContext().getSystemService(decode("").intern());
        final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            LogUtils.LogDebug(NetworkReceiver.logTag, decode("").intern() + activeNetworkInfo.getTypeName() + decode("").intern());
            return true;
        }
        return false;
    }

    // Decodes an obfuscated string; the first decoded char holds the length.
    private static String decode(final String encoded) {
        final char[] input = encoded.toCharArray();
        final char[] output = new char[input.length];
        final char[] pair = new char[2];
        // Chars are read two at a time, so the input needs an even length; each pair is decrypted
        // in place with the four static key chars.
        for (int i = 0; i < input.length; i += 2) {
            pair[0] = input[i];
            pair[1] = input[i + 1];
            PairCipher.decrypt(pair, firstKey, secondKey, thirdKey, fourthKey);
            output[i] = pair[0];
            output[i + 1] = pair[1];
        }
        final char length = output[0];
        return new String(output, 1, length);
    }
}
