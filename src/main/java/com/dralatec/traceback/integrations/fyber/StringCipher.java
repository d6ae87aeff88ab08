/*
 * Reverses a 16-round Feistel-style cipher on one pair of chars with a four-char key, overwriting
 * the first two array elements in place; an array shorter than two throws.
 */
package com.dralatec.traceback.integrations.fyber;

public final class StringCipher {

    // Decrypts a block of two chars in place, in 16 rounds.
    public static void decrypt(char[] data, char k1, char k2, char k3, char k4) {
        char y = data[0], z = data[1];
        char sum = (char) 0xe370, delta = (char) 0x9e37;
        for (int i = 0; i < 16; i++) {
            // Casts wrap each step to 16 bits, and z is undone before y.
            z = (char) (z - ((y << 4) + k3 ^ y + sum ^ (y >>> 5) + k4));
            y = (char) (y - ((z << 4) + k1 ^ z + sum ^ (z >>> 5) + k2));
            sum -= delta;
        }
        data[0] = y;
        data[1] = z;
    }
}
