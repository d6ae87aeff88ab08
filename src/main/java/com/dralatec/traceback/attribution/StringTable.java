/*
 * Decodes a fixed set of strings once, when the class is initialized, and exposes each one as a
 * public static field. The static initializer first fills the shared char array and long key
 * through initTables. It then calls decodeSlice once per field with a start offset, a length and a
 * 16-bit mask, each call cutting one run out of that shared array. Each result is interned before
 * it is stored, and callers only read the fields, since no method is public.
 */
package com.dralatec.traceback.attribution;

public final class StringTable
{
    /**
     * Holds the encoded characters of the strings back to back. Each field's text is the run of
     * len chars at its start offset, so the offsets and lengths in the static block must stay in
     * step with this array's contents.
     */
    private static char[] encodedData;

    /**
     * Multiplied by the character index and folded into every decoded char; only the low 16 bits
     * of each product reach the result, because decodeSlice casts to char.
     */
    private static long xorKey;

    static
    {
        // Must run before any decodeSlice call, since decodeSlice reads encodedData and xorKey.
        // Before this call they still hold their defaults, null and 0, and indexing the null array
        // would throw a NullPointerException during class initialization.
        initTables();
        // Reads indices 0 through 46 (start 0, length 47); the next call starts at 47, directly
        // after this run, and the one after it at 95 = 47 + 48. intern returns the pooled
        // instance, so a field compares == to an equal string literal.
        decodedText00 = decodeSlice( 0, 47, (char)0xf79a ).intern();
        decodedText01 = decodeSlice( 47, 48, (char)0x8263 ).intern();
        decodedText02 = decodeSlice( 95, 48, (char)0x0000 ).intern();
        decodedText03 = decodeSlice( 143, 48, (char)0x0000 ).intern();
        decodedText04 = decodeSlice( 191, 48, (char)0x9ad2 ).intern();
        decodedText05 = decodeSlice( 239, 50, (char)0x1239 ).intern();
        decodedText06 = decodeSlice( 289, 58, (char)0x37a8 ).intern();
        decodedText07 = decodeSlice( 347, 54, (char)0x0000 ).intern();
        decodedText08 = decodeSlice( 401, 59, (char)0x0000 ).intern();
        decodedText09 = decodeSlice( 460, 43, (char)0x0000 ).intern();
        decodedText10 = decodeSlice( 503, 52, (char)0x0000 ).intern();
        decodedText11 = decodeSlice( 555, 51, (char)0xe301 ).intern();
        decodedText12 = decodeSlice( 606, 48, (char)0xac1a ).intern();
        decodedText13 = decodeSlice( 654, 48, (char)0xe4d4 ).intern();
        decodedText14 = decodeSlice( 702, 49, (char)0x0000 ).intern();
        decodedText15 = decodeSlice( 751, 52, (char)0x0000 ).intern();
        decodedText16 = decodeSlice( 803, 48, (char)0x0000 ).intern();
        decodedText17 = decodeSlice( 851, 8, (char)0x0000 ).intern();
        decodedText18 = decodeSlice( 859, 10, (char)0x0000 ).intern();
        decodedText19 = decodeSlice( 869, 8, (char)0x0000 ).intern();
        decodedText20 = decodeSlice( 877, 11, (char)0x8f19 ).intern();
        decodedText21 = decodeSlice( 888, 4, (char)0x9e03 ).intern();
        decodedText22 = decodeSlice( 892, 4, (char)0x0000 ).intern();
        decodedText23 = decodeSlice( 896, 4, (char)0xefce ).intern();
        decodedText24 = decodeSlice( 900, 2, (char)0x2c99 ).intern();
        decodedText25 = decodeSlice( 902, 3, (char)0xecb0 ).intern();
        decodedText26 = decodeSlice( 905, 13, (char)0x1f7c ).intern();
        decodedText27 = decodeSlice( 918, 13, (char)0x3b38 ).intern();
        decodedText28 = decodeSlice( 931, 9, (char)0xbd92 ).intern();
        decodedText29 = decodeSlice( 940, 8, (char)0x3905 ).intern();
        decodedText30 = decodeSlice( 948, 7, (char)0x0000 ).intern();
        decodedText31 = decodeSlice( 955, 8, (char)0x0000 ).intern();
        decodedText32 = decodeSlice( 963, 6, (char)0x0000 ).intern();
        decodedText33 = decodeSlice( 969, 6, (char)0x5f35 ).intern();
        decodedText34 = decodeSlice( 975, 6, (char)0xf154 ).intern();
        decodedText35 = decodeSlice( 981, 6, (char)0x0000 ).intern();
        decodedText36 = decodeSlice( 987, 6, (char)0x5cd3 ).intern();
        decodedText37 = decodeSlice( 993, 6, (char)0xb36c ).intern();
        decodedText38 = decodeSlice( 999, 6, (char)0xb02e ).intern();
        decodedText39 = decodeSlice( 1005, 14, (char)0x0000 ).intern();
        decodedText40 = decodeSlice( 1019, 14, (char)0x0000 ).intern();
        decodedText41 = decodeSlice( 1033, 11, (char)0x1a2e ).intern();
        decodedText42 = decodeSlice( 1044, 2, (char)0x0000 ).intern();
        decodedText43 = decodeSlice( 1046, 6, (char)0x2f3a ).intern();
        decodedText44 = decodeSlice( 1052, 6, (char)0x7e64 ).intern();
        decodedText45 = decodeSlice( 1058, 8, (char)0x0000 ).intern();
        decodedText46 = decodeSlice( 1066, 6, (char)0x0000 ).intern();
        decodedText47 = decodeSlice( 1072, 6, (char)0x0000 ).intern();
        decodedText48 = decodeSlice( 1078, 5, (char)0x9cb8 ).intern();
        decodedText49 = decodeSlice( 1083, 5, (char)0x0000 ).intern();
        decodedText50 = decodeSlice( 1088, 5, (char)0x0000 ).intern();
        decodedText51 = decodeSlice( 1093, 5, (char)0x7431 ).intern();
        decodedText52 = decodeSlice( 1098, 9, (char)0xa86d ).intern();
        decodedText53 = decodeSlice( 1107, 7, (char)0x0000 ).intern();
        decodedText54 = decodeSlice( 1114, 6, (char)0x0000 ).intern();
        decodedText55 = decodeSlice( 1120, 4, (char)0xe297 ).intern();
        decodedText56 = decodeSlice( 1124, 4, (char)0x0000 ).intern();
        decodedText57 = decodeSlice( 1128, 10, (char)0x4ce8 ).intern();
        decodedText58 = decodeSlice( 1138, 5, (char)0x0000 ).intern();
        decodedText59 = decodeSlice( 1143, 7, (char)0x0000 ).intern();
        decodedText60 = decodeSlice( 1150, 7, (char)0x0000 ).intern();
        decodedText61 = decodeSlice( 1157, 3, (char)0x0000 ).intern();
        decodedText62 = decodeSlice( 1160, 23, (char)0x4d58 ).intern();
        decodedText63 = decodeSlice( 1183, 17, (char)0x0000 ).intern();
        decodedText64 = decodeSlice( 1200, 23, (char)0x0000 ).intern();
        decodedText65 = decodeSlice( 1223, 14, (char)0x0000 ).intern();
        decodedText66 = decodeSlice( 1237, 15, (char)0xd6a3 ).intern();
        decodedText67 = decodeSlice( 1252, 17, (char)0x0000 ).intern();
        decodedText68 = decodeSlice( 1269, 16, (char)0x2b21 ).intern();
        decodedText69 = decodeSlice( 1285, 14, (char)0x2c59 ).intern();
        decodedText70 = decodeSlice( 1312, 16, (char)0x0000 ).intern();
        decodedText71 = decodeSlice( 1328, 14, (char)0x5ef6 ).intern();
        decodedText72 = decodeSlice( 1342, 16, (char)0x0000 ).intern();
        decodedText73 = decodeSlice( 1358, 16, (char)0x32d8 ).intern();
        decodedText74 = decodeSlice( 1410, 18, (char)0xf8c0 ).intern();
        decodedText75 = decodeSlice( 1428, 18, (char)0x0000 ).intern();
        decodedText76 = decodeSlice( 1446, 20, (char)0x0000 ).intern();
        decodedText77 = decodeSlice( 1466, 22, (char)0x9f9d ).intern();
        decodedText78 = decodeSlice( 1488, 20, (char)0x0000 ).intern();
        // Reads indices 1508 through 1526, so encodedData must hold at least 1527 chars for the
        // static block to complete.
        decodedText79 = decodeSlice( 1508, 19, (char)0x0000 ).intern();
    }

    /**
     * These fields are declared after the static block yet assigned inside it, which Java allows
     * for plain assignment. Because they carry no initializers, nothing resets them afterwards; an
     * initializer such as "= null" added here would run after the block, in textual order, and
     * overwrite the decoded value.
     */
    public static String decodedText00;
    public static String decodedText01;
    public static String decodedText02;
    public static String decodedText03;
    public static String decodedText04;
    public static String decodedText05;
    public static String decodedText06;
    public static String decodedText07;
    public static String decodedText08;
    public static String decodedText09;
    public static String decodedText10;
    public static String decodedText11;
    public static String decodedText12;
    public static String decodedText13;
    public static String decodedText14;
    public static String decodedText15;
    public static String decodedText16;
    public static String decodedText17;
    public static String decodedText18;
    public static String decodedText19;
    public static String decodedText20;
    public static String decodedText21;
    public static String decodedText22;
    public static String decodedText23;
    public static String decodedText24;
    public static String decodedText25;
    public static String decodedText26;
    public static String decodedText27;
    public static String decodedText28;
    public static String decodedText29;
    public static String decodedText30;
    public static String decodedText31;
    public static String decodedText32;
    public static String decodedText33;
    public static String decodedText34;
    public static String decodedText35;
    public static String decodedText36;
    public static String decodedText37;
    public static String decodedText38;
    public static String decodedText39;
    public static String decodedText40;
    public static String decodedText41;
    public static String decodedText42;
    public static String decodedText43;
    public static String decodedText44;
    public static String decodedText45;
    public static String decodedText46;
    public static String decodedText47;
    public static String decodedText48;
    public static String decodedText49;
    public static String decodedText50;
    public static String decodedText51;
    public static String decodedText52;
    public static String decodedText53;
    public static String decodedText54;
    public static String decodedText55;
    public static String decodedText56;
    public static String decodedText57;
    public static String decodedText58;
    public static String decodedText59;
    public static String decodedText60;
    public static String decodedText61;
    public static String decodedText62;
    public static String decodedText63;
    public static String decodedText64;
    public static String decodedText65;
    public static String decodedText66;
    public static String decodedText67;
    public static String decodedText68;
    public static String decodedText69;
    public static String decodedText70;
    public static String decodedText71;
    public static String decodedText72;
    public static String decodedText73;
    public static String decodedText74;
    public static String decodedText75;
    public static String decodedText76;
    public static String decodedText77;
    public static String decodedText78;
    public static String decodedText79;

    // Each char is XORed with its index times the key and with the per-string mask.
    private static String decodeSlice( int start, int len, char mask )
    {
        // One output char per encoded char, so the returned string's length always equals len.
        final char[] decoded = new char[len];
        int b = 0;
        while (b < len) {
            // The long product b * xorKey promotes the whole XOR to long, and the char cast keeps
            // only its low 16 bits, so overflow in the product has no effect on the result. For b
            // = 0 the index term is zero and the char is XORed with mask alone; for b = 1 it is
            // XORed with the low 16 bits of xorKey and with mask. Reading encodedData[start + b]
            // requires start + len to be at most the array length, or an
            // ArrayIndexOutOfBoundsException is thrown.
            decoded[b] = (char)( encodedData[start + b] ^ (b * xorKey) ^ mask );
            b++;
        }

        // The String constructor copies the char array, so the local buffer is not shared with the
        // returned value.
        final String result = new String(decoded);
        return result;
    }

    /**
     * Sets the two shared values that decodeSlice depends on; it is called only from the static
     * block, once, before the first slice is decoded.
     */
    private static void initTables()
    {
        // The trailing l makes this a long literal; the value is outside int range, so without it
        // the line would not compile.
        xorKey = 5947785029797318819l;
        // Replaces the null default; decodeSlice indexes into this array by absolute offset rather
        // than by string number.
        encodedData = new char[]{  };
    }
}
