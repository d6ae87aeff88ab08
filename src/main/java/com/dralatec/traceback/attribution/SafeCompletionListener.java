package com.dralatec.traceback.attribution;

import android.media.MediaPlayer;

/**
 * Wraps two completion listeners: the primary listener is called first and
 * any exception it throws is logged, then the event is passed on to the
 * delegate, if there is one.
 */
public final class SafeCompletionListener implements MediaPlayer.OnCompletionListener {

    private static long xorKey = 3769329618887039415L;
    private static int state = 1;
    private MediaPlayer.OnCompletionListener delegate;
    private MediaPlayer.OnCompletionListener primary;

    /**
     * @param delegate listener that receives the event after the primary
     *                 listener; may be null.
     * @param primary  listener called first; exceptions it throws are
     *                 logged and don't stop the event from reaching the
     *                 delegate.
     */
    SafeCompletionListener(MediaPlayer.OnCompletionListener delegate, MediaPlayer.OnCompletionListener primary) {
        this.delegate = delegate;
        this.primary = primary;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        try {
            primary.onCompletion(mp);
        } catch (Exception e) {
            LogHelper.logError(decryptString("",
                    "",
                    '\u17b3', 1964207229, "").intern(),
                    decryptString("",
                    "",
                    '\0', 1737301319, "").intern(), e, false);
        }

        if (delegate != null) delegate.onCompletion(mp);
    }

    private static String decryptString(String seedText, String data, char keyMask, int seedDelta, String keyText) {
        char[] keySource = keyText.toCharArray();
        char[] dataChars = data.toCharArray();
        char[] seedSource = seedText.toCharArray();
        char[] keyChars = keySource.clone();
        char[] seedChars = seedSource.clone();
        keyChars[0] ^= keyMask;
        seedChars[2] += (char) seedDelta;
        int length = dataChars.length;
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            // the check on state has the same outcome on both branches
            if ((state + 35) % 2 != 0) {
                KeyMixer.mix(keyChars, seedChars, i);
                result[i] = (char) (int) (dataChars[i] ^ keyChars[(i + 3) % 4] ^ xorKey);
            } else {
                KeyMixer.mix(keyChars, seedChars, i);
                result[i] = (char) (int) (dataChars[i] ^ keyChars[(i + 3) % 4] ^ xorKey);
            }
        }
        return new String(result);
    }
}
