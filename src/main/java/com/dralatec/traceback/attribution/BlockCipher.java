package com.dralatec.traceback.attribution;

/**
 * Feistel block transform over four 16-bit words, using the S-boxes of
 * {@link SBoxes}. The 18 subkeys are applied in reverse order; the given data
 * array is overwritten with the result.
 */
public final class BlockCipher {

    public static int[] encipher(char[] data, int[] keys) {
        int left = data[0] << 16;
        left += data[1];
        int right = data[2] << 16;
        right += data[3];
        reverseInts(keys);
        for (int i = 0; i < 16; i++) {
            int temp = left ^ keys[i];
            SBoxes sBoxes = SBoxes.instance;
            int mixed = sBoxes.boxes[0][temp >>> 24] + sBoxes.boxes[1][temp >>> 16 & 0xff]
                    ^ sBoxes.boxes[2][temp >>> 8 & 0xff];
            left = right ^ sBoxes.boxes[3][temp & 0xff] + mixed;
            right = temp;
        }
        left ^= keys[16];
        right ^= keys[17];
        data[0] = (char) (right >>> 16);
        data[1] = (char) right;
        data[2] = (char) (left >>> 16);
        data[3] = (char) left;
        reverseInts(keys);
        return new int[] { right, left };
    }

    private static void reverseInts(int[] keys) {
        for (int i = 0; i < keys.length / 2; i++) {
            int temp = keys[i];
            keys[i] = keys[keys.length - i - 1];
            keys[keys.length - i - 1] = temp;
        }
    }
}
