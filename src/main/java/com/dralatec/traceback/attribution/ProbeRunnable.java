package com.dralatec.traceback.attribution;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

/**
 * Handler task scheduled by HandlerLoopRunnable. It runs the hub's processEvents while holding the
 * hub's monitor, the same lock the loop waits on, so processing cannot overlap the loop's
 * scheduling step.
 */
final class ProbeRunnable extends SafeRunnable {
    private HandlerLoopRunnable owner;

    ProbeRunnable(HandlerLoopRunnable hlr) {
        super();
        this.owner = hlr;
    }

    @Override
    public final void safeRun() {
        synchronized (this.owner.owner) {
            try {
                this.owner.owner.processEvents();
            } catch (Throwable t) {
                LogUtils.LogError(decodeKey("").intern(),
                        decodeKey("").intern(), t);
            }
        }
    }

    /**
     * The first input char acts as the secret. Each later char at index i is XORed with i times
     * the secret and with the fixed long, so the result is one char shorter than the input.
     */
    private static String decodeKey(String input) {
        char[] chars = input.toCharArray();
        char secret = chars[0];
        char[] key = new char[chars.length - 1];
        for (int i = 1; i < chars.length; i++) {
            key[i - 1] = (char) (chars[i] ^ (i * secret ^ -5713448395041845969L));
        }
        return new String(key);
    }
}
