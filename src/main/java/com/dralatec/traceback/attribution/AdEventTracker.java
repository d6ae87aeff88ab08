/*
 * Tracks the lifecycle of shown ads (display, clicks, expand and collapse, video progress, close
 * and in-app browser) from local events. It adds display duration, advertiser identity and repeat
 * counts to each JSON payload, then forwards it to DralatecCore.trackEvent through sendEvent.
 * Handlers share per-ad-hash state and the displayStartTime clock, so durations and counts depend
 * on a display event for a hash arriving before its clicks, video events and close. Clicks on ads
 * whose package is not installed are saved to storage keyed by package; updateInstalledPackages
 * later matches listed apps to those records, reports them with elapsed time, and purges expired
 * ones. Event names and log texts are built at runtime by decode.
 */
package com.dralatec.traceback.attribution;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.text.TextUtils;

import com.dralatec.traceback.AdListener;
import com.dralatec.traceback.Advertising.AdType;
import com.dralatec.traceback.Advertising.AdvertiserIdType;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the processor set is guarded by the instance monitor; the per-hash maps, the shown set and
 * the two time fields are read and written without locking, so callers must not run handlers
 * concurrently.
 */
public final class AdEventTracker {
    /**
     * Character table that decode slices by offset and length; filled once by initDecoder from the
     * static block.
     */
    private static char[] encodedChars;
    /**
     * Multiplied by each character's position inside decode, so equal table chars at different
     * positions decode differently.
     */
    private static long decodeKey;
    private AdListener listener;
    /**
     * Milliseconds at which the current full-screen display began; event timestamps minus this
     * give the time displayed. Reset by the constructor, startDisplayTimer and full-screen
     * displays in onAdDisplayed.
     */
    private long displayStartTime;
    /**
     * Payload timestamp of the most recent close; onAdClosed compares against it to avoid a
     * synthetic display within 2000 ms of a close.
     */
    private long lastCloseTime;
    /**
     * Hashes displayed and not yet closed; a hash here blocks repeat full-screen displays and
     * stops safe mode from creating a display event.
     */
    private HashSet shownAdHashes;
    /**
     * Per-hash count of non-redirect clicks, reset to 0 on every display of that hash.
     */
    private HashMap redirectCounts;
    /**
     * Per-hash video play count, reset to 0 on full-screen displays and read back into payloads by
     * putImpressionCount.
     */
    private HashMap impressionCounts;
    /**
     * Per-hash flag set true by onVideoStarted and false on full-screen display; onVideoCompleted
     * reads it to avoid counting one play twice.
     */
    private HashMap clickedAds;
    /**
     * Processors applied to every outgoing payload; being a HashSet, their run order is
     * unspecified and an equal processor added twice runs once.
     */
    private HashSet processors;
    /**
     * Seven days in milliseconds; saved click records expire this long after their timestamp, and
     * expiration minus this value recovers that timestamp.
     */
    private static final long retentionMillis = TimeUnit.DAYS.toMillis(7);

    static {
        initDecoder();
    }

    public AdEventTracker() {
        // The display clock starts at construction so a duration can be computed even if no
        // display event arrives first.
        displayStartTime = System.currentTimeMillis();
        lastCloseTime = 0;
        shownAdHashes = new HashSet();
        redirectCounts = new HashMap();
        impressionCounts = new HashMap();
        clickedAds = new HashMap();
        processors = new HashSet();
    }

    /**
     * Strips the internal ad-hash and safe-mode keys, lets processors enrich what is left, then
     * moves integration and iv into a separate key map passed alongside the payload to trackEvent.
     */
    private void sendEvent(final String eventName, final JSONObject upstreamJson) {
        final String adHash = upstreamJson.optString(LocalEventConsts.EVENT_KEY_AD_HASH, "");
        if (!adHash.equals("")) {
            upstreamJson.remove(LocalEventConsts.EVENT_KEY_AD_HASH);
        }
        upstreamJson.optBoolean(LocalEventConsts.EVENT_KEY_USE_SAFE_MODE, false);
        // The safe-mode flag only steers handlers in this class and is not forwarded.
        upstreamJson.remove(LocalEventConsts.EVENT_KEY_USE_SAFE_MODE);
        // Processors run after internal keys are stripped, so they never see them, and before the
        // split, so values they merge for integration or iv still move into keyMap.
        runProcessors(upstreamJson);
        try {
            final JSONObject keyMap = new JSONObject();
            // JSONObject.remove returns null for an absent key and org.json put with a null value
            // stores nothing, so missing integration or iv fields are simply left out of keyMap.
            keyMap.put(LocalEventConsts.EVENT_KEY_INTEGRATION,
                    upstreamJson.remove(LocalEventConsts.EVENT_KEY_INTEGRATION));
            keyMap.put(LocalEventConsts.EVENT_KEY_IV,
                    upstreamJson.remove(LocalEventConsts.EVENT_KEY_IV));
            DralatecCore.getInstance().trackEvent(eventName, upstreamJson, keyMap);
        } catch (final JSONException e) {
            // On a JSON failure the event is dropped and only logged together with its name.
            LogUtils.LogError(decode(0, 15, '\0').intern(), decode(15, 39, '\0').intern() + eventName);
        }
    }

    /**
     * Each processor receives the same mutable payload and any non-null result is merged into it,
     * so later processors see earlier merges; synchronized with addProcessor so the set is not
     * changed mid-iteration.
     */
    private synchronized void runProcessors(final JSONObject values) {
        final Iterator<?> iterator = processors.iterator();
        while (iterator.hasNext()) {
            final JSONObject keyMap = ((JsonProcessor) iterator.next()).process(values);
            if (keyMap != null) {
                AttributionService.mergeJson(values, keyMap);
            }
        }
    }

    // Decodes a string stored in encodedChars.
    private static String decode(final int offset, final int length, final char key) {
        // Each output char is the table char XOR (position times decodeKey) XOR key, cut to 16
        // bits by the cast; at position 0 the middle term is zero, so the first char depends only
        // on the table and key. offset plus length must stay within the table.
        final char[] result = new char[length];
        for (int index = 0; index < length; index++) {
            result[index] = (char) (encodedChars[offset + index] ^ index * decodeKey ^ key);
        }
        return new String(result);
    }

    /**
     * Binds each local event constant to the matching public handler, ignoring the extra
     * arguments; until this runs, handlers fire only when called directly.
     */
    public void registerListeners(final Context context) {
        AttributionService.registerReceiver(context, LocalEventConsts.EVENT_START_DISPLAY_TIMER, new LocalEvent() {
            @Override
            public void onEvent(final JSONObject jsonObject, final Object... array) {
               startDisplayTimer();
            }
        });
        AttributionService.registerReceiver(context, LocalEventConsts.EVENT_AD_DISPLAYED, new LocalEvent() {
            @Override
            public void onEvent(final JSONObject jsonObject, final Object... array) {
               onAdDisplayed(jsonObject);
            }
        });
        AttributionService.registerReceiver(context, LocalEventConsts.EVENT_AD_DISPLAYED_CANCEL, new LocalEvent() {
            @Override
            public void onEvent(final JSONObject jsonObject, final Object... array) {
               onAdDisplayedCancel(jsonObject);
            }
        });
        AttributionService.registerReceiver(context, LocalEventConsts.EVENT_IMP_EXTRA, new LocalEvent() {
            @Override
            public void onEvent(final JSONObject jsonObject, final Object... array) {
               onImpExtra(jsonObject);
            }
        });
        AttributionService.registerReceiver(context, LocalEventConsts.EVENT_AD_CREDITED, new LocalEvent() {
            @Override
            public void onEvent(final JSONObject jsonObject, final Object... array) {
                onAdCredited(jsonObject);
            }
        });
        AttributionService.registerReceiver(context, LocalEventConsts.EVENT_AD_REWARDED, new LocalEvent() {
            @Override
            public void onEvent(final JSONObject jsonObject, final Object... array) {
                onAdRewarded(jsonObject);
            }
        });
        AttributionService.registerReceiver(context, LocalEventConsts.EVENT_AD_CLICKED, new LocalEvent() {
            @Override
            public void onEvent(final JSONObject jsonObject, final Object... array) {
                 onAdClicked(jsonObject);
            }
        });
        AttributionService.registerReceiver(context, LocalEventConsts.EVENT_AD_COLLAPSED, new LocalEvent() {
            @Override
            public void onEvent(final JSONObject jsonObject, final Object... array) {
                 onAdCollapsed(jsonObject);
            }
        });
        AttributionService.registerReceiver(context, LocalEventConsts.EVENT_AD_EXPANDED, new LocalEvent() {
            @Override
            public void onEvent(final JSONObject jsonObject, final Object... array) {
                 onAdExpanded(jsonObject);
            }
        });
        AttributionService.registerReceiver(context, LocalEventConsts.EVENT_I_CLICKED, new LocalEvent() {
            @Override
            public void onEvent(final JSONObject jsonObject, final Object... array) {
                 onIClicked(jsonObject);
            }
        });
        AttributionService.registerReceiver(context, LocalEventConsts.EVENT_CLICK_EXTRA, new LocalEvent() {
            @Override
            public void onEvent(final JSONObject jsonObject, final Object... array) {
                onClickExtra(jsonObject);
            }
        });
        AttributionService.registerReceiver(context, LocalEventConsts.EVENT_AD_CLOSED, new LocalEvent() {
            @Override
            public void onEvent(final JSONObject jsonObject, final Object... array) {
                 onAdClosed(jsonObject);
            }
        });
        AttributionService.registerReceiver(context, LocalEventConsts.EVENT_VIDEO_STARTED, new LocalEvent() {
            @Override
            public void onEvent(final JSONObject jsonObject, final Object... array) {
                 onVideoStarted(jsonObject);
            }
        });
        AttributionService.registerReceiver(context, LocalEventConsts.EVENT_VIDEO_SKIPPED, new LocalEvent() {
            @Override
            public void onEvent(final JSONObject jsonObject, final Object... array) {
                 onVideoSkipped(jsonObject);
            }
        });
        AttributionService.registerReceiver(context, LocalEventConsts.EVENT_VIDEO_COMPLETED, new LocalEvent() {
            @Override
            public void onEvent(final JSONObject jsonObject, final Object... array) {
                 onVideoCompleted(jsonObject);
            }
        });
        AttributionService.registerReceiver(context, LocalEventConsts.EVENT_BROWSER_DISPLAYED, new LocalEvent() {
            @Override
            public void onEvent(final JSONObject jsonObject, final Object... array) {
                 onBrowserDisplayed(jsonObject);
            }
        });
        AttributionService.registerReceiver(context, LocalEventConsts.EVENT_BROWSER_CLICKED, new LocalEvent() {
            @Override
            public void onEvent(final JSONObject jsonObject, final Object... array) {
                 onBrowserClicked(jsonObject);
            }
        });
        AttributionService.registerReceiver(context, LocalEventConsts.EVENT_BROWSER_CLOSED, new LocalEvent() {
            @Override
            public void onEvent(final JSONObject jsonObject, final Object... array) {
                 onBrowserClosed(jsonObject);
            }
        });
    }

    /**
     * The listener receives adDisplayed and adClosed callbacks; null turns them off.
     */
    public void setListener(final AdListener instance) {
        this.listener = instance;
    }

    public synchronized void addProcessor(final JsonProcessor processor) {
        processors.add(processor);
    }

    /**
     * Restarts the clock used for time displayed by full-screen ad types.
     */
    public void startDisplayTimer() {
        displayStartTime = System.currentTimeMillis();
    }

    /**
     * Records a display, resets the per-hash counters, notifies the listener and sends the display
     * event with an advertiser id added.
     */
    public void onAdDisplayed(final JSONObject jsonObject) {
        String adHash = jsonObject.optString(LocalEventConsts.EVENT_KEY_AD_HASH, "");
        final boolean forceSend = jsonObject.optBoolean(LocalEventConsts.EVENT_KEY_FORCE_SEND_EVENT);
        // Force-send and any caller-supplied display time are removed so neither is forwarded.
        jsonObject.remove(LocalEventConsts.EVENT_KEY_FORCE_SEND_EVENT);
        jsonObject.remove(LocalEventConsts.EVENT_KEY_TIME_DISPLAYED);
        final int adType = jsonObject.optInt(LocalEventConsts.EVENT_KEY_AD_TYPE);
        // External ads get a decoded suffix appended to their hash and written back, giving them a
        // key separate from any other ad type sharing the same hash.
        if (AdType.fromInt(adType) == AdType.EXTERNAL) {
            adHash += decode(54, 4, '\0').intern();
            try {
                jsonObject.put(LocalEventConsts.EVENT_KEY_AD_HASH, adHash);
            } catch (JSONException ex) {}
        }
        // A hash still in the shown set is dropped here unless forced, except for banner, native,
        // native HTML and external types; for example, an interstitial with hash h shown twice
        // without a close sends once, a banner sends twice.
        if (!forceSend && shownAdHashes.contains(adHash)) {
            final AdType type = AdType.fromInt(adType);
            if (type != AdType.BANNER && type != AdType.NATIVE && type != AdType.NATIVE_HTML && type != AdType.EXTERNAL) {
                return;
            }
        }
        // Every display, of any type, restarts the click count for this hash at zero.
        redirectCounts.put(adHash, 0);
        // For full-screen types the display clock restarts at the payload timestamp (or now), and
        // the video count and video-start flag for this hash reset.
        if (AdType.fromInt(adType) != AdType.BANNER && AdType.fromInt(adType) != AdType.NATIVE && AdType.fromInt(adType) != AdType.NATIVE_HTML && AdType.fromInt(adType) != AdType.EXTERNAL) {
            displayStartTime = jsonObject.optLong(LocalEventConsts.EVENT_KEY_TIMESTAMP, System.currentTimeMillis());
            impressionCounts.put(adHash, 0);
            clickedAds.put(adHash, false);
        }
        shownAdHashes.add(adHash);
        // The presence of the do-not-send key, whatever its value, suppresses both the callback
        // and the event, while the state updates above still take effect.
        if (!jsonObject.has(LocalEventConsts.EVENT_KEY_DO_NOT_SEND_EVENT) && listener != null) {
            listener.adDisplayed(jsonObject.optString(LocalEventConsts.EVENT_KEY_INTEGRATION), AdType.fromInt(adType));
        }
        if (!jsonObject.has(LocalEventConsts.EVENT_KEY_DO_NOT_SEND_EVENT)) {
            resolveAdvertiserId(jsonObject);
            this.sendEvent(decode(58, 12, '\0').intern(), jsonObject);
        }
    }

    public void onAdDisplayedCancel(final JSONObject jsonObject) {
        // Forwarded with no enrichment.
        this.sendEvent(decode(70, 19, '\0').intern(), jsonObject);
    }

    /**
     * Adds display time and advertiser id, shifts the timestamp by 5 ms and sends after a 5 ms
     * delay; Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one.
     */
    public void onImpExtra(final JSONObject newJson) {
        this.putDisplayTime(newJson);
        resolveAdvertiserId(newJson);
        try {
            // Only an existing timestamp is shifted: 1000 becomes 1005; an absent one stays
            // absent.
            if (newJson.has(LocalEventConsts.EVENT_KEY_TIMESTAMP)) {
                newJson.put(LocalEventConsts.EVENT_KEY_TIMESTAMP, newJson.optLong(LocalEventConsts.EVENT_KEY_TIMESTAMP) + 5L);
            }
        } catch (JSONException e) {
            LogUtils.LogError(decode(0, 15, '\0').intern(), decode(89, 23, '\u06f9').intern(), e);
        }
        // The send happens later on that Looper, not inside this call.
        new Handler().postDelayed(new SafeRunnable() {
            // XORed into every char alongside position times the leading char.
            private static final long keySeed = -1268675189638652853L;

            @Override
            public void safeRun() {
                AdEventTracker tracker = AdEventTracker.this;
                // The first char of the encoded name is the key for the rest.
                char[] encoded = "".toCharArray();
                char first = encoded[0];
                char[] decoded = new char[encoded.length - 1];
                // Reading starts after the leading char, so the output is one char shorter and
                // each result lands one slot lower.
                for (int index = 1; index < encoded.length; index++) {
                    decoded[index - 1] = (char) (encoded[index] ^ index * first ^ keySeed);
                }
                tracker.sendEvent(new String(decoded).intern(), newJson);
            }
        }, 5L);
    }

    public void onAdCredited(final JSONObject jsonObject) {
        // Forwarded without adding display time.
        this.sendEvent(decode(112, 11, '\u4ee1').intern(), jsonObject);
    }

    public void onAdRewarded(final JSONObject jsonObject) {
        // Display time is added before the send, as for video and close events.
        putDisplayTime(jsonObject);
        this.sendEvent(decode(123, 11, '\0').intern(), jsonObject);
    }

    /**
     * Resolves the ad package (possibly saving a record for later install matching) and adds
     * display time for full-screen types. A missing ad type makes getInt throw, which skips the
     * duration but the event is still sent, under the same decoded name as redirect clicks in
     * onAdClicked.
     */
    public void onClickExtra(final JSONObject newJson) {
        resolveAdPackage(newJson);
        try {
            final AdType fromInt = AdType.fromInt(newJson.getInt(LocalEventConsts.EVENT_KEY_AD_TYPE));
            final boolean isBannerType = fromInt == AdType.BANNER || fromInt == AdType.NATIVE || fromInt == AdType.NATIVE_HTML || fromInt == AdType.EXTERNAL;
            if (!newJson.has(LocalEventConsts.EVENT_KEY_TIME_DISPLAYED)) {
                if (!isBannerType) {
                    newJson.put(LocalEventConsts.EVENT_KEY_TIME_DISPLAYED, newJson.optLong(LocalEventConsts.EVENT_KEY_TIMESTAMP, System.currentTimeMillis()) - displayStartTime);
                }
            }
        } catch (JSONException e) {
            LogUtils.LogError(decode(0, 15, '\0').intern(), decode(134, 50, '\u981a').intern());
        }
        this.sendEvent(decode(184, 11, '\0').intern(), newJson);
    }

    public void onAdClicked(final JSONObject src) {
        // Copied before any enrichment, so a display synthesized from it carries none of the
        // click-side fields added below.
        final JSONObject dest = AttributionService.copyJsonObject(src);
        final String adHash = src.optString(LocalEventConsts.EVENT_KEY_AD_HASH, "");
        final boolean isRedirect = src.optBoolean(LocalEventConsts.EVENT_KEY_IS_REDIRECT);
        // Only non-redirect clicks are counted: after a display the count is 0, the first click
        // makes it 1 and the second 2.
        if (!isRedirect) {
            final Integer count = (Integer) redirectCounts.get(adHash);
            final int previous;
            if (count == null) {
                previous = 0;
            } else {
                previous = count;
            }
            redirectCounts.put(adHash, previous + 1);
        }
        resolveAdvertiserId(src);
        resolveAdPackage(src);
        // Defaults to true so that, if the ad type is missing, no synthetic display is made.
        boolean isBannerType = true;
        try {
            final AdType fromInt = AdType.fromInt(src.getInt(LocalEventConsts.EVENT_KEY_AD_TYPE));
            isBannerType = fromInt == AdType.BANNER || fromInt == AdType.NATIVE || fromInt == AdType.NATIVE_HTML || fromInt == AdType.EXTERNAL;
            if (!src.has(LocalEventConsts.EVENT_KEY_TIME_DISPLAYED)) {
                if (!isBannerType) {
                    src.put(LocalEventConsts.EVENT_KEY_TIME_DISPLAYED, src.optLong(LocalEventConsts.EVENT_KEY_TIMESTAMP, System.currentTimeMillis()) - displayStartTime);
                }
            }
            if (!isRedirect) {
                // The count was stored at 319 on this path, so it is non-null; it is attached
                // under a decoded key only from the second click on.
                if (((Integer) redirectCounts.get(adHash)).intValue() > 1) {
                    src.put(decode(195, 8, '\ue6b8').intern(), redirectCounts.get(adHash));
                }
            }
        } catch (JSONException ex) {
            LogUtils.LogError(decode(0, 15, '\0').intern(), decode(203, 49, '\u3895').intern());
        }
        // In safe mode a full-screen click for a hash not yet shown first sends a display built
        // from the copy, so a display precedes the click. That display also resets this hash's
        // click count to 0, so the next click counts from 1 again.
        if (src.optBoolean(LocalEventConsts.EVENT_KEY_USE_SAFE_MODE) && !isBannerType) {
            if (!shownAdHashes.contains(adHash)) {
                onAdDisplayed(dest);
            }
        }
        // Redirect clicks go out under the same decoded name as onClickExtra.
        if (!isRedirect) {
            this.sendEvent(decode(252, 10, '\ud1d5').intern(), src);
        } else {
            this.sendEvent(decode(184, 11, '\0').intern(), src);
        }
    }

    /**
     * Adds display time for full-screen types inline; a missing ad type is logged and the event is
     * sent without it.
     */
    public void onAdCollapsed(final JSONObject jsonObject) {
        try {
            final AdType fromInt = AdType.fromInt(jsonObject.getInt(LocalEventConsts.EVENT_KEY_AD_TYPE));
            final boolean isBannerType = fromInt == AdType.BANNER || fromInt == AdType.NATIVE || fromInt == AdType.NATIVE_HTML || fromInt == AdType.EXTERNAL;
            if (!jsonObject.has(LocalEventConsts.EVENT_KEY_TIME_DISPLAYED)) {
                if (!isBannerType) {
                    jsonObject.put(LocalEventConsts.EVENT_KEY_TIME_DISPLAYED, jsonObject.optLong(LocalEventConsts.EVENT_KEY_TIMESTAMP, System.currentTimeMillis()) - displayStartTime);
                }
            }
        } catch (JSONException ex) {
            LogUtils.LogError(decode(0, 15, '\0').intern(), decode(262, 51, '\0').intern());
        }
        this.sendEvent(decode(313, 12, '\u2200').intern(), jsonObject);
    }

    /**
     * Same duration rule as onAdCollapsed, under a different event name and log text.
     */
    public void onAdExpanded(final JSONObject newJson) {
        try {
            final AdType fromInt = AdType.fromInt(newJson.getInt(LocalEventConsts.EVENT_KEY_AD_TYPE));
            final boolean isBannerType = fromInt == AdType.BANNER || fromInt == AdType.NATIVE || fromInt == AdType.NATIVE_HTML || fromInt == AdType.EXTERNAL;
            if (!newJson.has(LocalEventConsts.EVENT_KEY_TIME_DISPLAYED)) {
                if (!isBannerType) {
                    newJson.put(LocalEventConsts.EVENT_KEY_TIME_DISPLAYED, newJson.optLong(LocalEventConsts.EVENT_KEY_TIMESTAMP, System.currentTimeMillis()) - displayStartTime);
                }
            }
        } catch (JSONException e) {
            LogUtils.LogError(decode(0, 15, '\0').intern(), decode(325, 50, '\0').intern());
        }
        this.sendEvent(decode(375, 11, '\uebcc').intern(), newJson);
    }

    /**
     * Same duration rule as onAdCollapsed, under its own event name.
     */
    public void onIClicked(final JSONObject newJson) {
        try {
            final AdType fromInt = AdType.fromInt(newJson.getInt(LocalEventConsts.EVENT_KEY_AD_TYPE));
            final boolean isBannerType = fromInt == AdType.BANNER || fromInt == AdType.NATIVE || fromInt == AdType.NATIVE_HTML || fromInt == AdType.EXTERNAL;
            if (!newJson.has(LocalEventConsts.EVENT_KEY_TIME_DISPLAYED)) {
                if (!isBannerType) {
                    newJson.put(LocalEventConsts.EVENT_KEY_TIME_DISPLAYED, newJson.optLong(LocalEventConsts.EVENT_KEY_TIMESTAMP, System.currentTimeMillis()) - displayStartTime);
                }
            }
        } catch (JSONException e) {
            LogUtils.LogError(decode(0, 15, '\0').intern(), decode(386, 48, '\uf476').intern());
        }
        this.sendEvent(decode(434, 9, '\ufe89').intern(), newJson);
    }

    /**
     * Fills the ad package from the click URL when absent, else falls back to the advertiser id if
     * its type is package name. With a package found, an installed package sets a decoded flag on
     * the payload; a missing one saves a copy to storage for later install matching.
     */
    private static void resolveAdPackage(final JSONObject newJson) {
        if (newJson.has(LocalEventConsts.EVENT_KEY_CLICK_URL) && !newJson.has(LocalEventConsts.EVENT_KEY_AD_PACKAGE)) {
            try {
                newJson.put(LocalEventConsts.EVENT_KEY_AD_PACKAGE, AttributionService.extractMatchingGroup(newJson.optString(LocalEventConsts.EVENT_KEY_CLICK_URL)));
            } catch (JSONException ex) {
                LogUtils.LogError(decode(0, 15, '\0').intern(), decode(443, 35, '\0').intern() + ex.getLocalizedMessage());
            }
        }
        // With a null fallback, a missing key yields null; TextUtils.isEmpty treats null and ""
        // alike.
        String adPackage = newJson.optString(LocalEventConsts.EVENT_KEY_AD_PACKAGE, (String) null);
        if (TextUtils.isEmpty(adPackage)) {
            if (newJson.optInt(LocalEventConsts.EVENT_KEY_ADVERTISER_ID_TYPE, -1) == AdvertiserIdType.PACKAGE_NAME.getValue()) {
                adPackage = newJson.optString(LocalEventConsts.EVENT_KEY_ADVERTISER_ID);
            }
        }
        if (TextUtils.isEmpty(adPackage)) {
            return;
        }
        if (!(DralatecCore.getInstance().isPackageInstalled(adPackage))) {
            saveAdData(adPackage, newJson);
        } else {
            try {
                newJson.put(decode(478, 9, '\ue9d9').intern(), true);
            } catch (JSONException ex2) {
                LogUtils.LogError(decode(0, 15, '\0').intern(), decode(487, 38, '\0').intern() + ex2.getLocalizedMessage());
            }
        }
    }

    /**
     * Fills advertiser id and type only when no id is present, from the final URL or else the
     * destination URL. Three extractions are tried in order: matching group gives package-name
     * type, first group gives the second id type, host gives domain type; the first non-empty
     * result wins, and if all are empty nothing is added.
     */
    private static void resolveAdvertiserId(final JSONObject newJson) {
        try {
            if (!newJson.has(LocalEventConsts.EVENT_KEY_ADVERTISER_ID)) {
                String url = newJson.optString(LocalEventConsts.EVENT_KEY_FINAL_URL);
                if (TextUtils.isEmpty(url)) {
                    url = newJson.optString(LocalEventConsts.EVENT_KEY_DESTINATION_URL);
                }
                final String extractMatchingGroup = AttributionService.extractMatchingGroup(url);
                if (!TextUtils.isEmpty(extractMatchingGroup)) {
                    newJson.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID, extractMatchingGroup);
                    newJson.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID_TYPE, AdvertiserIdType.PACKAGE_NAME.getValue());
                }
                else {
                    final String extractFirstGroup = AttributionService.extractFirstGroup(url);
                    if (!TextUtils.isEmpty(extractFirstGroup)) {
                        newJson.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID, extractFirstGroup);
                        newJson.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID_TYPE, AdvertiserIdType.AMAZON_ID.getValue());
                    }
                    else {
                        final String hostFromUrl = AttributionService.getHostFromUrl(url);
                        if (!TextUtils.isEmpty(hostFromUrl)) {
                            newJson.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID, hostFromUrl);
                            newJson.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID_TYPE, AdvertiserIdType.DOMAIN.getValue());
                        }
                    }
                }
            }
        }
        catch (JSONException ex) {
            LogUtils.LogError(decode(0, 15, '\0').intern(), decode(525, 33, '\0').intern(), ex);
        }
    }

    // Keeps the event so it can be reported once the advertised package is opened.
    private static void saveAdData(final String adPackage, final JSONObject from) {
        // The copy drops its timestamp and instead stores expiration (timestamp plus seven days)
        // and the timestamp under decoded keys; for timestamp 1,000,000 the expiration is
        // 605,800,000. The key is prefix plus package, so a later click for the same package
        // overwrites the record.
        final JSONObject jsonObject = AttributionService.copyJsonObject(from);
        jsonObject.remove(LocalEventConsts.EVENT_KEY_TIMESTAMP);
        final Long expiration = from.optLong(LocalEventConsts.EVENT_KEY_TIMESTAMP, System.currentTimeMillis()) + AdEventTracker.retentionMillis;
        try {
            jsonObject.put(decode(558, 9, '\0').intern(), expiration);
            jsonObject.put(decode(567, 3, '\u7741').intern(), from.optLong(LocalEventConsts.EVENT_KEY_TIMESTAMP, System.currentTimeMillis()));
        } catch (JSONException ex2) {
            LogUtils.LogError(decode(0, 15, '\0').intern(), decode(570, 38, '\u5aea').intern() + ex2.getLocalizedMessage());
        }
        DralatecCore.getInstance().getStorage().put(buildStorageKey(adPackage), jsonObject.toString());
    }

    /**
     * In safe mode an unseen hash gets a synthetic display first, unless the previous close was at
     * most 2000 ms earlier: last close 10,000 and this one 11,500 gives 1,500, so none is made.
     * The hash leaves the shown set only after sending, so its next display counts as new.
     */
    public void onAdClosed(final JSONObject jsonObject) {
        final String adHash = jsonObject.optString(LocalEventConsts.EVENT_KEY_AD_HASH, "");
        if (jsonObject.optBoolean(LocalEventConsts.EVENT_KEY_USE_SAFE_MODE)) {
            if (!shownAdHashes.contains(adHash) && jsonObject.optLong(LocalEventConsts.EVENT_KEY_TIMESTAMP, System.currentTimeMillis()) - lastCloseTime > 2000L) {
                // A copy is passed because onAdDisplayed removes and rewrites keys in its
                // argument.
                onAdDisplayed(AttributionService.copyJsonObject(jsonObject));
            }
        }
        putDisplayTime(jsonObject);
        resolveAdvertiserId(jsonObject);
        if (listener != null) {
            listener.adClosed(jsonObject.optString(LocalEventConsts.EVENT_KEY_INTEGRATION), AdType.fromInt(jsonObject.optInt(LocalEventConsts.EVENT_KEY_AD_TYPE)));
        }
        this.sendEvent(decode(608, 9, '\0').intern(), jsonObject);
        shownAdHashes.remove(adHash);
        // The payload timestamp, not wall time, becomes the reference for the next 2000 ms check.
        lastCloseTime = jsonObject.optLong(LocalEventConsts.EVENT_KEY_TIMESTAMP, System.currentTimeMillis());
    }

    /**
     * Marks the video as started and counts one play; from the second play on the count is
     * attached, so display, start (1) and a second start (2) attach 2 only to the second event.
     */
    public void onVideoStarted(final JSONObject jsonObject) {
        final String adHash = jsonObject.optString(LocalEventConsts.EVENT_KEY_AD_HASH, "");
        clickedAds.put(adHash, true);
        final Integer count = (Integer) this.impressionCounts.get(adHash);
        int intValue;
        if (count != null) {
            intValue = count;
        }
        else {
            intValue = 0;
        }
        impressionCounts.put(adHash, intValue + 1);
        final Integer updatedCount = (Integer) this.impressionCounts.get(adHash);
        if ((updatedCount != null ? updatedCount : 0) > 1) {
            this.putImpressionCount(jsonObject);
        }
        this.putDisplayTime(jsonObject);
        this.sendEvent(decode(617, 13, '\0').intern(), jsonObject);
    }

    /**
     * Does not change the count; attaches it only once it exceeds 1.
     */
    public void onVideoSkipped(final JSONObject jsonObject) {
        final String adHash = jsonObject.optString(LocalEventConsts.EVENT_KEY_AD_HASH, "");
        final Integer count = (Integer) this.impressionCounts.get(adHash);
        if ((count != null ? count : 0) > 1) {
            this.putImpressionCount(jsonObject);
        }
        this.putDisplayTime(jsonObject);
        this.sendEvent(decode(630, 13, '\u29c7').intern(), jsonObject);
    }

    public void onVideoCompleted(final JSONObject jsonObject) {
        final String adHash = jsonObject.optString(LocalEventConsts.EVENT_KEY_AD_HASH, "");
        // Counts a play only when no start was seen since the last full-screen display: display,
        // start, complete leaves 1; display then complete alone goes 0 to 1.
        if (this.clickedAds.get(adHash) == null || !(Boolean) this.clickedAds.get(adHash)) {
            final Integer count = (Integer) this.impressionCounts.get(adHash);
            int intValue;
            if (count != null) {
                intValue = count;
            } else {
                intValue = 0;
            }
            this.impressionCounts.put(adHash, intValue + 1);
        }
        final Integer updatedCount = (Integer) this.impressionCounts.get(adHash);
        if ((updatedCount != null ? updatedCount : 0) > 1) {
            this.putImpressionCount(jsonObject);
        }
        this.putDisplayTime(jsonObject);
        resolveAdvertiserId(jsonObject);
        this.sendEvent(decode(643, 15, '\0').intern(), jsonObject);
    }

    public void onBrowserDisplayed(final JSONObject jsonObject) {
        // Forwarded as received.
        this.sendEvent(decode(658, 13, '\0').intern(), jsonObject);
    }

    public void onBrowserClicked(final JSONObject newJson) {
        // A browser click may carry a click URL, so the package is resolved and saved the same way
        // as an ad click.
        resolveAdPackage(newJson);
        this.sendEvent(decode(671, 11, '\0').intern(), newJson);
    }

    public void onBrowserClosed(final JSONObject value) {
        // Forwarded as received.
        this.sendEvent(decode(682, 10, '\0').intern(), value);
    }

    /**
     * Writes the hash's play count under a decoded key, or 0 when the hash has no entry.
     */
    private void putImpressionCount(final JSONObject jsonObject) {
        final String adHash = jsonObject.optString(LocalEventConsts.EVENT_KEY_AD_HASH, "");
        try {
            final String key = decode(692, 7, '\uc388').intern();
            final Integer count = (Integer) this.impressionCounts.get(adHash);
            jsonObject.put(key, (count == null) ? 0 : count.intValue());
        } catch (JSONException ex) {
            LogUtils.LogError(decode(0, 15, '\0').intern(), decode(699, 30, '\u99e9').intern() + ex.getLocalizedMessage());
        }
    }

    /**
     * For each listed app with a saved click record, removes the record, computes the time from
     * click to install, drops the expiration key and sends the record; expired records are then
     * purged. Example: expiration 605,800,000 gives click time 1,000,000, and install time
     * 4,600,000 gives 3,600,000 ms.
     */
    public void updateInstalledPackages(final List<ApplicationInfo> list) {
        // The prefix is buildStorageKey applied to a one-char decoded string, used to fetch every
        // saved record at once.
        final Map savedAds = DralatecCore.getInstance().getStorage().getAllWithPrefix(buildStorageKey(decode(729, 1, '\0').intern()));
        for (final ApplicationInfo applicationInfo : list) {
            if (savedAds.containsKey(buildStorageKey(applicationInfo.packageName))) {
                final String savedJson = (String) savedAds.get(buildStorageKey(applicationInfo.packageName));
                // The record is removed before parsing, so one that fails to parse is logged and
                // not retried.
                DralatecCore.getInstance().getStorage().remove(buildStorageKey(applicationInfo.packageName));
                final long installTime = DralatecCore.getInstance().getInstallTime(applicationInfo.packageName);
                try {
                    final JSONObject jsonObject = new JSONObject(savedJson);
                    // With no known install time (zero or less), current time stands in, and a
                    // different decoded key marks the value.
                    if (installTime <= 0L) {
                        jsonObject.put(decode(744, 15, '\ub17d').intern(), System.currentTimeMillis() - (jsonObject.getLong(decode(558, 9, '\0').intern()) - AdEventTracker.retentionMillis));
                    }
                    else {
                        jsonObject.put(decode(730, 14, '\udea2').intern(), installTime - (jsonObject.getLong(decode(558, 9, '\0').intern()) - AdEventTracker.retentionMillis));
                    }
                    jsonObject.remove(decode(558, 9, '\0').intern());
                    this.sendEvent(decode(858, 13, '\u9539').intern(), jsonObject);
                }
                catch (JSONException ex) {
                    LogUtils.LogError(decode(0, 15, '\0').intern(), decode(759, 49, '\0').intern() + ex.getLocalizedMessage());
                }
            }
        }
        expireStaleEntries();
    }

    /**
     * Removes each saved record whose expiration is already past. optLong yields 0 when the key is
     * missing, so such a record is removed; one that cannot be parsed is logged and kept.
     */
    private static void expireStaleEntries() {
        final Map savedAds = DralatecCore.getInstance().getStorage().getAllWithPrefix(buildStorageKey(decode(729, 1, '\0').intern()));
        for (final Object key : savedAds.keySet()) {
            final String storageKey = (String) key;
            try {
                if (System.currentTimeMillis() <= new JSONObject((String) savedAds.get(storageKey)).optLong(decode(558, 9, '\0').intern())) {
                    continue;
                }
                DralatecCore.getInstance().getStorage().remove(storageKey);
            } catch (JSONException ex) {
                LogUtils.LogError(decode(0, 15, '\0').intern(), decode(808, 50, '\0').intern() + ex.getLocalizedMessage());
            }
        }
    }

    /**
     * Leaves an existing display time untouched and adds one only for full-screen types: display
     * clock 10,000 and timestamp 25,000 give 15,000. A missing ad type is logged and nothing is
     * added.
     */
    private void putDisplayTime(final JSONObject jsonObject) {
        if (jsonObject.has(LocalEventConsts.EVENT_KEY_TIME_DISPLAYED)) {
            return;
        }
        try {
            final AdType fromInt = AdType.fromInt(jsonObject.getInt(LocalEventConsts.EVENT_KEY_AD_TYPE));
            if (fromInt != AdType.BANNER && fromInt != AdType.NATIVE && fromInt != AdType.NATIVE_HTML && fromInt != AdType.EXTERNAL) {
                jsonObject.put(LocalEventConsts.EVENT_KEY_TIME_DISPLAYED, jsonObject.optLong(LocalEventConsts.EVENT_KEY_TIMESTAMP, System.currentTimeMillis()) - displayStartTime);
            }
        } catch (JSONException ex) {
            LogUtils.LogError(decode(0, 15, '\0').intern(), decode(871, 13, '\uf604').intern() + LocalEventConsts.EVENT_KEY_TIME_DISPLAYED + decode(884, 10, '\0').intern() + ex.getLocalizedMessage());
        }
    }

    /**
     * Storage keys are a decoded prefix followed by the package name, which is what the prefix
     * lookups above rely on.
     */
    private static String buildStorageKey(final String s) {
        return decode(894, 19, '\u4423').intern() + s;
    }

    /**
     * Runs once from the static initializer, before any decode call can happen.
     */
    private static void initDecoder() {
        decodeKey = 8317022358049917818L;
        encodedChars = new char[]{};
    }

    /**
     * Hook for adding fields to outgoing payloads; the returned object is merged into the payload,
     * and null adds nothing.
     */
    public interface JsonProcessor {
        JSONObject process(final JSONObject p0);
    }
}
