/*
 * Keeps a pair of click listeners apart so that a failure in the first cannot stop the second from
 * running. onClick calls primary inside a try block, logs any Exception through LogHelper.logError
 * with two messages built by decode, and then passes the same view to delegate when it is
 * non-null. decode builds text from a byte string and a four-int array by copying a slice of the
 * shared cipherTable and reshaping it. It also updates the static stateA and stateB, which every
 * instance shares.
 */
package com.dralatec.traceback.attribution;

import android.view.View;

/**
 * Wraps two click listeners: the primary listener is called first and any
 * exception it throws is logged, then the click is passed on to the
 * delegate, if there is one.
 */
public final class SafeClickListener implements View.OnClickListener {

    // this array is used in the decode method
    private static char[] cipherTable = {};

    /**
     * Both counters are static, so every instance and every decode call reads and overwrites them,
     * and each update keeps them in 0..127 through % 128.
     */
    private static int stateA = 0;
    private static int stateB = 1;
    private View.OnClickListener delegate;
    private View.OnClickListener primary;

    /**
     * Neither argument is checked: primary is called on every click with no null test, while
     * delegate may be null.
     */
    public SafeClickListener(View.OnClickListener delegate, View.OnClickListener primary) {
        this.delegate = delegate;
        this.primary = primary;
    }

    @Override
    public final void onClick(View v) {
        try {
            // Only Exception is caught, so an Error thrown by primary still propagates and the
            // delegate is skipped.
            primary.onClick(v);
        } catch (Exception e) {
            LogHelper.logError(decode(true, "",
                    new int[]{}).intern(), decode(false, "",
                    new int[]{}).intern(), e, false);
        }

        // Runs after the primary whether or not the primary threw.
        if (delegate != null) delegate.onClick(v);
    }

    private static String decode(boolean reverse, String s, int[] x) {
        try {
            byte[] sb = (byte[]) s.getBytes("");
            // x holds, in order, the start offset into cipherTable, the key length, an amount to
            // subtract from each char and a rotation count.
            int keyValue = x[0], keyLengthToCreate = x[1];
            int delta = x[2], actionIndex = x[3];

            char[] masterKey = cipherTable;
            char[] currentKey = new char[keyLengthToCreate];
            System.arraycopy(masterKey, keyValue, currentKey, 0, keyLengthToCreate);

            if (sb != null) {
                stateA = (stateB + 1) % 128;
                char[] finalKey = new char[keyLengthToCreate];
                char lastChar = 0;
                for (int i = 0; i < keyLengthToCreate; i++) {
                    if (sb[i] == 1) {
                        stateB = (stateA + 1) % 128;
                        // Each char is doubled, one is added where the byte is 1, and the previous
                        // output char is subtracted: key chars 3 then 5 with bytes 1, 0 give 7,
                        // then 10 - 7 = 3.
                        finalKey[i] = (char) ((currentKey[i] << 1) + 1 - lastChar);
                    } else {
                        finalKey[i] = (char) ((currentKey[i] << 1) - lastChar);
                    }
                    lastChar = finalKey[i];
                }
                currentKey = finalKey;
            }

            if (actionIndex > 0) {
                stateB = (stateA + 109) % 128;
                char[] nKey = new char[keyLengthToCreate];
                System.arraycopy(currentKey, 0, nKey, 0, keyLengthToCreate);
                // Together these two copies rotate left by actionIndex: for length 5 and
                // actionIndex 2, ABCDE becomes CDEAB.
                System.arraycopy(nKey, 0, currentKey, keyLengthToCreate - actionIndex, actionIndex);
                System.arraycopy(nKey, actionIndex, currentKey, 0, keyLengthToCreate - actionIndex);
            }

            if (reverse) {
                char[] nKey = new char[keyLengthToCreate];
                for (int i = 0; (i < keyLengthToCreate); i++)
                    nKey[i] = currentKey[keyLengthToCreate - i - 1];
                currentKey = nKey;
            }

            if (delta > 0) {
                stateB = (stateA + 53) % 128;
                for (int i = 0; (i < keyLengthToCreate); i++)
                    currentKey[i] -= x[2];
            }

            return new String(currentKey);

        } catch (Throwable thrown) {
            // Any Throwable, checked ones included, leaves unchanged through rethrow, so decode
            // needs no throws clause.
            throw rethrow(thrown);
        }

    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so a checked exception passes
        // undeclared; the return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
