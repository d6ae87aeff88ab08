package com.dralatec.traceback.attribution;

import android.view.View;

final class ViewLayoutListener implements View.OnLayoutChangeListener {

    private String configKey;
    private static int decodeKeySeed = 249576544;

	
private static String decodeString(char keySeed, int protectedKey, String keyToSwap, String key, String data) {

		final int dataLength = data.length();

		char[] dataChars = data.toCharArray();
		char[] w = keyToSwap.toCharArray();
		char[] k = key.toCharArray();

		w = w.clone();
		k = k.clone();

		w[0] ^= keySeed;
		k[2] += protectedKey;



		final char[] resultChars = new char[dataLength];

		for (int i = 0; i < dataLength; i++) {
			WordMixer.mixWords(w, k, i);
			resultChars[i] = (char) (dataChars[i] ^ w[(i + 3) % 4] ^ decodeKeySeed);
		}

		return new String(resultChars);
	}

    ViewLayoutListener(String key) {
        this.configKey = key;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        try {
            ViewTracker.trackViewEvent(ViewTracker.getInstance().pendingConfigs.get(configKey), view);
        } catch (Throwable e) {
            ErrorReporter.logError(decodeString('\u5c5a', 0, "", "\0\0\0\0", "").intern(), decodeString('\0', 1429048351, "", "\0\0\0\0", "").intern(), e, false);
        }
    }
}
