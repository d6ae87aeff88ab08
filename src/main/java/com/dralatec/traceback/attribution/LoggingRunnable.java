/*
 * Lets subclasses put their work in safeRun while run catches every Throwable, Errors included, so
 * nothing escapes to the executing thread. A failure is reported through LogHelper and logged
 * twice through LogUtils with the subclass name.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.LogUtils;

public abstract class LoggingRunnable implements Runnable {
	static {
		decodeKeyA = '\u6876';
		decodeKeyD = '\u7ac8';
		decodeKeyC = '\u1b75';
		decodeKeyB = '\u4752';
	}

	@Override
	public final void run() {
		try {
			safeRun();
		}
		catch (Throwable e) {
			LogHelper.logException(decodeString("").intern(), decodeString("").intern() + getClass().getName(),
					decodeString("").intern() + getClass().getName() + decodeString("").intern(), e);

			LogUtils.LogError(decodeString("").intern(), decodeString("").intern() + getClass().getName());
			LogUtils.LogError(decodeString("").intern(), decodeString("").intern(), e);
		}
	}

	public abstract void safeRun();

	private static char decodeKeyA;
	private static char decodeKeyB;
	private static char decodeKeyC;
	private static char decodeKeyD;

	/**
	 * Deciphers characters in pairs, so the input length must be even; the first decoded character
	 * gives the result length and the text follows it.
	 */
	private static String decodeString(String s) {
		char[] c = s.toCharArray();
		char[] out = new char[c.length];
		char[] iter = new char[2];
		for (int i = 0; i < c.length; i += 2) {
			iter[0] = c[i];
			iter[1] = c[i + 1];
			StringCipher.decipher(iter, decodeKeyA, decodeKeyD, decodeKeyB, decodeKeyC);
			out[i] = iter[0];
			out[i + 1] = iter[1];
		}
		return new String(out, 1, out[0]);
	}
}
