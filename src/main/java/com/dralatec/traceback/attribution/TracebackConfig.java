/*
 * Keeps one lazily created, process-wide set of settings: prefix, suffix, secret, tag, token, an
 * enabled flag, a host, an API key and a user agent. Lombok generates the accessors; host, apiKey
 * and userAgent have getters only, so they keep their initial values unless this class changes
 * them. Most string defaults are produced by decryptString when the instance is built. decorate
 * joins the prefix, a decoded separator and an ID into one string.
 */
package com.dralatec.traceback.attribution;

import android.text.TextUtils;

import lombok.Getter;
import lombok.Setter;

public class TracebackConfig {

    // ==================== 单例实现 ====================

    private static TracebackConfig instance = null;

    /**
     * 获取配置单例。
     *
     * @return TracebackConfig 的唯一实例。
     */
    public static TracebackConfig getInstance() {
        // Holding the class lock for the check and the creation means concurrent first calls still
        // create only one instance; the lock is taken on every call.
        synchronized (TracebackConfig.class) {
            if (instance == null) {
                instance = new TracebackConfig();
            }
        }
        return instance;
    }

    /**
     * Instance field initializers run here, after class initialization, so the static cipherKey
     * declared further down already holds its value when decryptString runs.
     */
    private TracebackConfig() {
    }

    // ==================== 配置字段 ====================

    @Setter
    @Getter
    private String prefix = decryptString('\0', "", "", 0, "").intern();

    @Getter
    @Setter
    private String suffix = decryptString('\0', "", "", 0, "").intern();

    @Getter
    @Setter
    private String secret = "";

    /**
     * Has no default, so it stays null until a setter is called.
     */
    @Getter
    @Setter
    private String tag = null;

    @Getter
    @Setter
    private String token = decryptString('\0', "", "", -34651226, "").intern();

    @Getter
    @Setter
    private boolean enabled = true;

    @Getter
    private String host = decryptString('\u949d', "", "", -2108712377, "").intern();

    @Getter
    private String apiKey = decryptString('\0', "", "", 0, "").intern();

    @Getter
    private String userAgent = decryptString('\uf73f', "", "", -2006581913, "").intern();

    // ==================== 公共方法 ====================

    /**
     * 设置密钥。
     */
    public final void setSecret(String key) {
        // Because this method exists, Lombok does not generate its own setSecret for the field.
        this.secret = key;
    }

    /**
     * 检查密钥是否有效（非空）。
     *
     * @return 密钥是否已设置。
     */
    public final boolean isSecretSet() {
        // Null and "" both count as unset.
        return !TextUtils.isEmpty(secret);
    }

    /**
     * 使用当前的 prefix 和分隔符装饰给定的 commonId。
     *
     * @param commonId 原始 ID。
     * @return 加上前缀和分隔符后的新 ID。
     */
    public final String decorate(String commonId) {
        StringBuilder builder = new StringBuilder();
        if (this.prefix != null) {
            int counter = tempClockult + 9;
            tick = counter % 128;
        }
        // A null prefix contributes nothing, but the separator is always appended, so prefix null
        // and ID "42" give the separator followed by "42".
        builder.append(this.prefix != null ? this.prefix : "")
                .append(decryptString('\udb4e', "", "", 721120337, "").intern());
        if (commonId != null) {
            int counter = tempClockult + 111;
            tick = counter % 128;
        }
        // A null ID is treated like an empty one, so the result never contains the text "null".
        return builder
                .append(commonId != null ? commonId : "")
                .toString();
    }

    private static long cipherKey = 9055129055332548762L;

    private static int tempClockult = 0;
    private static int tick = 1;

    private static String decryptString(char seed, String keyText, String stateText, int stateShift, String input) {
        int counter = tempClockult + 25;
        tick = counter % 128;
        char[] tempWordCache = input.toCharArray();
        char[] stateWord = stateText.toCharArray();
        int keyCounter = tick + 59;
        tempClockult = keyCounter % 128;
        char[] basicWord = keyText.toCharArray();
        // The cloned arrays are the ones mutated, so the seed and shift are applied to private
        // copies.
        char[] tempDiff_1 = basicWord.clone();
        char[] tempDiff_2 = stateWord.clone();
        // The seed changes only the first key char and the shift only the third state char, and
        // each change is cut to 16 bits.
        tempDiff_1[0] ^= seed;
        tempDiff_2[2] += (char) stateShift;
        int length = tempWordCache.length;
        char[] decoded = new char[length];
        for (int c = 0; c < length; c++) {
            int loopCounter = tempClockult + 1;
            tick = loopCounter % 128;
            // Advances the key state before each char is decoded
            WordMixer.bombWords(tempDiff_1, tempDiff_2, c);
            // The key char index rotates as (c + 3) % 4, so char 0 uses index 3 and char 1 uses
            // index 0; casting to char keeps only the low 16 bits of the XOR with the long key.
            decoded[c] = (char) (tempWordCache[c] ^ tempDiff_1[(c + 3) % 4] ^ cipherKey);
        }
        // The output has exactly as many chars as the input.
        return new String(decoded);
    }
}
