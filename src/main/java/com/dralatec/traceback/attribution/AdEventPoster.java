package com.dralatec.traceback.attribution;

import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts ad-related events to Traceback.
 *
 * This utility class provides static methods to post ad displayed, clicked and closed events.
 */
final class AdEventPoster {

    // ==================== Event Dispatchers ====================

    /**
     * Posts an ad displayed event and its impression extras.
     *
     * @param ad the ad view instance
     * @param adType an ad type enum
     * @param advertiser an advertiser ID
     */
    public static void postAdDisplayed(Object ad, Advertising.AdType adType, String advertiser) {
        LocalEventManager.post(
                LocalEventConsts.EVENT_AD_DISPLAYED,
                buildAdJson(ad, adType)
        );

        LocalEventManager.post(
                LocalEventConsts.EVENT_IMP_EXTRA,
                buildAdJsonWithAdvertiser(ad, adType, advertiser)
        );
    }

    /**
     * Posts an ad click event.
     *
     * @param ad the ad view instance
     * @param adType an ad type enum
     * @param advertiser an advertiser ID
     */
    public static void postAdClicked(Object ad, Advertising.AdType adType, String advertiser) {
        LocalEventManager.post(
                LocalEventConsts.EVENT_AD_CLICKED,
                buildAdJsonWithAdvertiser(ad, adType, advertiser)
        );
    }

    /**
     * Posts an ad closed event.
     *
     * @param ad the ad view instance
     * @param adType an ad type enum
     * @param advertiser an advertiser ID
     */
    public static void postAdClosed(Object ad, Advertising.AdType adType, String advertiser) {
        LocalEventManager.post(
                LocalEventConsts.EVENT_AD_CLOSED,
                buildAdJsonWithAdvertiser(ad, adType, advertiser)
        );
    }

    // ==================== JSON Payload Builders ====================

    /**
     * Builds a basic JSON payload for ad events.
     *
     * @param ad the ad view instance
     * @param adType ad type enum
     * @return JSON payload of the ad
     */
    private static JSONObject buildAdJson(Object ad, Advertising.AdType adType) {
        JSONObject json = new JSONObject();

        try {
            // Use the hash code to identify the ad view instance
            json.put(LocalEventConsts.EVENT_KEY_AD_HASH, Integer.toHexString(ad.hashCode()));
            json.put(LocalEventConsts.EVENT_KEY_AD_TYPE, adType != null ? adType.getValue() : null);
            json.put(LocalEventConsts.EVENT_KEY_INTEGRATION,
                    decodeString((byte) -67, (short) -80, -1652647736, -1065236869).intern());
        } catch (JSONException e) {
            LogUtils.LogError(decodeString((byte) 3, (short) -128, -1652647752, -1065236859).intern(),
                    decodeString((byte) 69, (short) 37, -1652647766, -1065236830).intern(), e);
        }

        return json;
    }

    /**
     * Builds a JSON payload with advertiser information.
     *
     * @param ad the ad view instance
     * @param adType ad type enum
     * @param advertiser advertiser ID
     * @return JSON payload of the ad
     */
    private static JSONObject buildAdJsonWithAdvertiser(Object ad, Advertising.AdType adType, String advertiser) {
        JSONObject json = buildAdJson(ad, adType);

        try {
            json.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID, advertiser);
            json.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID_TYPE, Advertising.AdvertiserIdType.PACKAGE_NAME.getValue());
        } catch (JSONException e) {
            LogUtils.LogError(decodeString((byte) 3, (short) -128, -1652647752, -1065236859).intern(),
                    decodeString((byte) 111, (short) 66, -1652647766, -1065236805).intern(), e);
        }

        return json;
    }

    // ==================== String Decoder ====================
    private static int indexOffset = 1065236869;
    private static int valueOffset = 104;
    private static int charOffset = 1652647835;
    private static byte[] initialWord = {};
    private static int tempClockult = 0;
    private static int tick = 1;

    private static String decodeString(byte xorKey, short shift, int charBase, int index) {
        StringBuilder builder = new StringBuilder();
        int length = valueOffset - 105;
        boolean readLength;
        if (length == -1) {
            int counter = tempClockult + 73;
            tick = counter % 128;
            readLength = true;
        } else {
            readLength = false;
        }
        if (readLength) {
            if (initialWord == null) {
                length = (short) (((short[]) null)[indexOffset + index] + valueOffset);
            } else {
                length = (byte) (initialWord[indexOffset + index] + valueOffset);
            }
        }
        if (length > 0) {
            int start = indexOffset + (index + length - 2);
            int adjust;
            if (readLength) {
                int counter = tick + 99;
                tempClockult = counter % 128;
                adjust = 1;
            } else {
                adjust = 0;
            }
            int position = adjust + start;
            char current = (char) (charOffset + charBase);
            builder.append(current);

            // Each following char is derived from the previous one, walking the table backwards
            for (int i = 1; i < length; i++) {
                int counter = tempClockult + 47;
                tick = counter % 128;
                if (initialWord != null) {
                    current = (char) (((byte) (initialWord[position] + shift) ^ xorKey) + current);
                } else {
                    current = (char) (((short) (((short[]) null)[position] + shift) ^ xorKey) + current);
                }
                position--;
                builder.append(current);
            }
        }
        return builder.toString();
    }
}
