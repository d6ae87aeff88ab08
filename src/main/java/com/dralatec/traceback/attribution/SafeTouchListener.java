/*
 * Keeps a pair of touch listeners apart so that an exception in the first cannot stop the second
 * from seeing the event. onTouch calls primary and discards its result, logs any Exception through
 * LogHelper.logError with two strings built by tr, then returns the delegate's answer, or false
 * when there is no delegate. tr reads its input bytes from the end backwards, maps each through
 * the shared cipherTable and subtracts cipherKey.
 */
package com.dralatec.traceback.attribution;

import android.view.MotionEvent;
import android.view.View;

/**
 * Wraps two touch listeners: the primary listener is called first and any
 * exception it throws is logged, then the event is passed on to the
 * delegate, whose result is returned (false without a delegate).
 */
public final class SafeTouchListener implements View.OnTouchListener {

    private static char[] cipherTable = {};
    private static int cipherKey = 42;
    private static boolean altPathEnabled = true, primaryPathEnabled = true;

    /**
     * primary must be non-null because onTouch calls it without a check; delegate may be null.
     */
    public SafeTouchListener(View.OnTouchListener delegate, View.OnTouchListener primary) {
        this.delegate = delegate;
        this.primary = primary;
    }

    private static int stateA = 0;
    private static int stateB = 1;
    private View.OnTouchListener delegate;
    private View.OnTouchListener primary;

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        try {
            // The primary's return value is dropped; only the delegate decides whether the event
            // counts as consumed.
            primary.onTouch(v, event);
        } catch (Exception e) {
            LogHelper.logError(tr(""
            ).intern(), tr(""
            ).intern(), e, false);
        }

        if (delegate != null) {
            stateB = (stateA + 15) % 128;
            return this.delegate.onTouch(v, event);
        }

        // With no delegate, the event is reported as not consumed.
        return false;
    }

    private static String tr(String s) {
        try {
            byte[] sb = (byte[]) s.getBytes("");
            char[] table = cipherTable;
            int key = cipherKey;

            // With primaryPathEnabled still at its initial true, this branch returns and the later
            // code is not reached.
            if (primaryPathEnabled) {
                int n = sb.length;
                char[] sc2 = new char[n];
                for (int i = 0; i < n; i++)
                    sc2[i] = (char) (table[sb[n - 1 - i] + 127] - key);
                return new String(sc2);
            }

            if (!altPathEnabled) {
                int n = ((Object[]) null).length;
                char[] sc2 = new char[n];
                for (int i = 0; i < n; i++) {
                    stateA = (stateB + 57) % 128;
                    sc2[i] = (char) (table[((int[]) null)[n - 1 - i] - 127] - key);
                }
                return new String(sc2);
            }

            stateA = (stateB + 103) % 128;
            int n = ((Object[]) null).length;
            char[] sc2 = new char[n];
            for (int i = 0; i < n; i++) {
                stateA = (stateB + 19) % 128;
                sc2[i] = (char) (table[((char[]) null)[n - 1 - i] - 127] - key);
            }
            return new String(sc2);

        } catch (Throwable thrown) {
            // Any Throwable, checked ones included, is rethrown unchanged, so tr needs no throws
            // clause.
            throw rethrow(thrown);
        }

    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
