package com.dralatec.traceback.attribution;

/**
 * Mixes a 4-char array of words with a 4-char array of seeds, updating one
 * word and one seed per call.
 */
public final class WordMixer {

    public static void mixWords(char[] data, char[] seeds, int rounds) {
        char mixed = (char) ((data[rounds % 4] * 32718 + seeds[(rounds + 2) % 4]) % 65535);
        seeds[(rounds + 3) % 4] = (char) ((data[(rounds + 3) % 4] * 32718 + seeds[(rounds + 2) % 4]) / 65535);
        data[(rounds + 3) % 4] = mixed;
    }
}
