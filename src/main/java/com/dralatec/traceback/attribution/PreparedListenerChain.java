package com.dralatec.traceback.attribution;

import android.media.MediaPlayer;

/**
 * Prepared listener that forwards each callback to two listeners in turn. The first is optional,
 * and any exception it throws reaches the caller. Any Exception from the second, including one
 * caused by it being null, is caught and reported through LogHelper.logError with two decoded
 * labels, so it does not escape onPrepared.
 */
public final class PreparedListenerChain implements MediaPlayer.OnPreparedListener {
    /**
     * These four chars are the key material for StringCipher.decipherPair, passed in the order A,
     * D, B, C.
     */
    private static char keyA = '\u4793';
    private static char keyB = '\ue517';
    private static char keyC = '\u2c6d';
    private static char keyD = '\u9567';
    private static int keyIndex = 1;
    
    private MediaPlayer.OnPreparedListener firstListener;
    private MediaPlayer.OnPreparedListener secondListener;

    PreparedListenerChain(MediaPlayer.OnPreparedListener first, MediaPlayer.OnPreparedListener second) {
        super();
        this.firstListener = first;
        this.secondListener = second;
    }

    @Override
    public final void onPrepared(MediaPlayer player) {
        if (firstListener != null) {
            firstListener.onPrepared(player);
        }

        try {
            secondListener.onPrepared(player);
        } catch (Exception e) {
            String shortKey = decodeKey("").intern();
            String fullKey = decodeKey("").intern();
            LogHelper.logError(shortKey, fullKey, e, false);
        }
    }

    /**
     * Deciphers the input two chars at a time, so the input needs an even length. The first
     * deciphered char then sets how many chars are returned from index 1: a result starting with
     * char 5 yields the next five chars.
     */
    private static String decodeKey(String input) {
        char[] chars = input.toCharArray();
        char[] result = new char[chars.length];

        for (int i = 0; i < chars.length; i += 2) {
            if ((keyIndex + 11) % 2 != 0) {}
            
            char[] pair = new char[2];
            pair[0] = chars[i];
            pair[1] = chars[i + 1];
            StringCipher.decipherPair(pair, keyA, keyD, keyB, keyC);
            result[i] = pair[0];
            result[i + 1] = pair[1];
        }

        // the first decoded char holds the length of the string that follows
        int length = result[0];
        return new String(result, 1, length);
    }
}
