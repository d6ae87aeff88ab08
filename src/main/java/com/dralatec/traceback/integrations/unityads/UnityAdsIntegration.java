/*
 * Hooks Unity Ads into the traceback local event system and reports ad display, impression, click,
 * completion and close events for it. initialize installs web view script settings for the Unity
 * ad activity, parses integration config into per-placement ad types and advertiser details, and
 * registers callbacks for incoming local events. A proxy placed around the Unity Ads listener
 * records the started placement. Together with onAdDataReceived, the proxy calls onAdDisplayed
 * once both the ad data and the ad start have arrived, in either order. handleImpression sends at
 * most one impression per ad and holds it until the ad is marked displayed. It keeps a copy of
 * that impression to merge into later click, completion and close events.
 */
package com.dralatec.traceback.integrations.unityads;

import android.content.Context;
import android.text.TextUtils;

import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.TracebackListener;
import com.unity3d.ads2.IUnityAdsListener;
import com.unity3d.ads2.UnityAds;
import com.unity3d.ads2.adunit.AdUnitActivity;
import com.unity3d.ads2.mediation.IUnityAdsExtendedListener;
import com.unity3d.ads2.properties.ClientProperties;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-ad state lives in the instance fields below and is reset by onAdDataReceived. Some of it is
 * read or written under the instance lock and some is not.
 */
class UnityAdsIntegration implements TracebackListener {
    private static char[] encodedChars;
    private static long decodeKey;
    private static final String className = UnityAdsIntegration.class.getName();

    /**
     * Written only through setWebViewJs, which ignores empty values, and read through the
     * synchronized getter.
     */
    private String webViewJs;
    /**
     * Filled from config, keyed by placement id. onUnityAdsStart reads it and falls back to VIDEO
     * for unknown placements.
     */
    private Map<String, Advertising.AdType> adTypesByPlacement = new HashMap<>();
    /**
     * Advertiser id and id type per placement id, used when no adPackage is set.
     */
    private Map<String, JSONObject> advertiserInfo = new HashMap<>();
    private String adPackage;
    private String placementId;
    private String gameId;
    /**
     * Set by onAdDisplayed and cleared by onAdClosed. Impressions are held back and video
     * completions dropped while it is false.
     */
    boolean adDisplayed;
    boolean impressionSent;
    JSONObject adData;
    /**
     * The latest impression that arrived before the ad was displayed. It is sent and cleared when
     * onAdDisplayed runs.
     */
    private JSONObject pendingImpression;
    /**
     * Together with adStarted, this lets onAdDisplayed run exactly when both ad data and the start
     * callback have arrived. Each flag is set by one side and both are cleared by onAdDisplayed.
     */
    boolean isVideo;
    boolean adStarted;
    private Advertising.AdType currentAdType;
    /**
     * Copy of the sent impression without its timestamp, merged into click, completion and close
     * events. Cleared when new ad data arrives.
     */
    JSONObject clickParams;

    static {
        // Any failure while filling the table is rethrown unchecked through rethrow, so class
        // initialization fails instead of leaving the table unset.
        try {
            char[] chars = new char[3765];
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(chars, 0, 3765);
            encodedChars = chars;
            decodeKey = 5478917878217547570L;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public void initialize(Context context) {
        // Sets a default script first, because setWebViewJs below keeps it when IntegrationUtils
        // returns an empty value.
        setWebViewJs(decode('\0', 3276, 157).intern());
        setWebViewJs(IntegrationUtils.getWebViewJs(decode('\0', 17, 3433).intern(), decode('\0', 3, 3450).intern(),
                new LocalEventManager.LocalEventCallback() {
                    @Override
                    public void fire(JSONObject eventParams) {
                        parseIntegrationConfig(eventParams);
                    }
                }));

        // The separator joins each event name with this class name, so each registration below is
        // specific to this integration.
        String separator = decode('\u0465', 1, 28).intern();

        IntegrationUtils.setupActivityListener(buildActivityParams());

        // When frame information arrives, the new script replaces the old one and the activity
        // listener is set up again, because buildActivityParams copies the script at call time.
        IntegrationUtils.setupFrameListener(new FrameInfoCallback() {
            @Override
            public void onSuccess(String frameWebViewJs) {
                setWebViewJs(frameWebViewJs);
                IntegrationUtils.setupActivityListener(buildActivityParams());
            }
        });

        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_DISPLAYED + separator + className,
                new LocalEventManager.LocalEventCallback() {
                    @Override
                    public void fire(JSONObject eventParams) {
                        onAdDataReceived(eventParams);
                    }
                });
        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_DISPLAYED_EXTRA + separator + className,
                new LocalEventManager.LocalEventCallback() {
                    @Override
                    public void fire(JSONObject eventParams) {
                        handleImpression(eventParams);
                    }
                });
        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_CLICKED + separator + className,
                new LocalEventManager.LocalEventCallback() {
                    @Override
                    public void fire(JSONObject eventParams) {
                        onAdClicked(eventParams);
                    }
                });
        LocalEventManager.register(LocalEventConsts.EVENT_VIDEO_COMPLETED + separator + className,
                new LocalEventManager.LocalEventCallback() {
                    @Override
                    public void fire(JSONObject eventParams) {
                        onVideoCompleted(eventParams);
                    }
                });
        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_CLOSED + separator + className,
                new LocalEventManager.LocalEventCallback() {
                    @Override
                    public void fire(JSONObject eventParams) {
                        onAdClosed(eventParams);
                    }
                });
    }

    @Override
    public String getListenerName() {
        // The same value is sent as the integration field by addCommonFields.
        return decode('\0', 8, 0).intern();
    }

    @Override
    public String getListenerVersion() {
        // The same value is sent as the IV field by addCommonFields.
        return decode('\0', 5, 8).intern();
    }

    @Override
    public String getSdkVersion() {
        return UnityAds.getVersion();
    }

    @Override
    public String getMinAgentVersion() {
        return decode('\u1158', 5, 13).intern();
    }

    @Override
    public String getMinSdkVersion() {
        return decode('\0', 5, 18).intern();
    }

    @Override
    public String getMaxSdkVersion() {
        return decode('\u7a4c', 5, 23).intern();
    }

    /**
     * Reads the current web view script each time it is called. On a JSONException it logs the
     * error and returns whatever entries were already added.
     */
    final JSONObject buildActivityParams() {
        JSONObject params = new JSONObject();
        try {
            params.put(decode('\0', 14, 29).intern(), AdUnitActivity.class.getName());
            params.put(decode('\u052c', 14, 43).intern(), className);
            params.put(decode('\0', 10, 57).intern(), getWebViewJs());
            params.put(decode('\u768a', 14, 67).intern(), true);
            params.put(decode('\u6c96', 16, 81).intern(), true);
        } catch (JSONException e) {
            LogUtils.LogError(decode('\0', 28, 97).intern(), decode('\0', 29, 125).intern() + e
                    + decode('\uc02a', 3, 154).intern() + e.getLocalizedMessage());
        }
        return params;
    }

    /**
     * Null or empty scripts are ignored, so an earlier non-empty script is never cleared.
     */
    final synchronized void setWebViewJs(String js) {
        if (TextUtils.isEmpty(js)) {
            return;
        }
        webViewJs = js;
    }

    private synchronized String getWebViewJs() {
        return webViewJs;
    }

    /**
     * Accepts three config shapes, checked in order, and only the first match is applied. An array
     * under the publisher key fills adTypesByPlacement, a package object sets adPackage, and an id
     * map fills advertiserInfo. Any exception stops parsing and is reported; entries stored before
     * it are kept.
     */
    final void parseIntegrationConfig(JSONObject config) {
        String publisherKey = decode('\0', 10, 3453).intern();
        try {
            if (config.has(publisherKey) && config.get(publisherKey) instanceof JSONArray) {
                JSONArray placementsData = config.getJSONArray(publisherKey);
                for (int i = 0; i < placementsData.length(); i++) {
                    JSONObject placementData = placementsData.getJSONObject(i);
                    // optBoolean gives false when the flag is missing, so such placements become
                    // REWARDED_VIDEO.
                    adTypesByPlacement.put(placementData.getString(decode('\u4fc9', 2, 3463).intern()),
                            placementData.optBoolean(decode('\0', 9, 3465).intern()) ? Advertising.AdType.VIDEO : Advertising.AdType.REWARDED_VIDEO);
                }
            } else if (config.has(decode('\ubbe9', 8, 3474).intern())) {
                adPackage = config.getJSONObject(decode('\ubbe9', 8, 3474).intern()).getString(decode('\0', 10, 3482).intern());
            } else if (config.has(decode('\u50dc', 5, 3492).intern())) {
                // This shape needs both objects, so config with only the id map changes nothing.
                if (!config.has(publisherKey)) {
                    return;
                }
                // Clears any earlier package so the per-placement advertiser info is used in
                // onAdDisplayed.
                adPackage = null;
                JSONObject infoByPlacementId = config.getJSONObject(publisherKey);
                JSONObject infoById = config.getJSONObject(decode('\u50dc', 5, 3492).intern());
                Iterator<String> keys = infoByPlacementId.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONObject value = infoById.getJSONObject(infoByPlacementId.getString(key));

                    JSONObject infoObj = new JSONObject();
                    // Package name wins over domain, which wins over a package found inside the
                    // nested store JSON. A placement matching none of these still gets an empty
                    // object.
                    if (value.has(decode('\0', 8, 3497).intern())) {
                        infoObj.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID, value.getString(decode('\0', 8, 3497).intern()));
                        infoObj.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID_TYPE, Advertising.AdvertiserIdType.PACKAGE_NAME.getValue());
                    } else if (value.has(decode('\0', 9, 3505).intern())) {
                        infoObj.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID, value.getString(decode('\0', 9, 3505).intern()));
                        infoObj.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID_TYPE, Advertising.AdvertiserIdType.DOMAIN.getValue());

                    } else if (value.has(decode('\0', 7, 3514).intern())) {
                        JSONObject storeId = new JSONObject(value.getString(decode('\0', 7, 3514).intern()));

                        if (storeId.has(decode('\0', 10, 3482).intern())) {
                            infoObj.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID, storeId.getString(decode('\0', 10, 3482).intern()));
                            infoObj.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID_TYPE, Advertising.AdvertiserIdType.PACKAGE_NAME.getValue());
                        }
                    }
                    advertiserInfo.put(key, infoObj);
                }
            }
        } catch (Exception e2) {
            IntegrationUtils.sendErrorForIntegration(decode('\0', 28, 97).intern(),
                    decode('\0', 49, 3521).intern() + e2.getLocalizedMessage(), decode('\u1bdc', 8, 3570).intern(), e2);
        }
    }

    /**
     * Clearing both handshake flags first means a later start or data callback for the same ad
     * does not fire this again.
     */
    final void onAdDisplayed() {
        adStarted = false;
        isVideo = false;
        if (gameId == null) {
            // The game id is fetched once and then reused for every later ad.
            gameId = ClientProperties.getGameId();
        }

        final JSONObject data = addCommonFields(IntegrationUtils.copyJSONObject(adData));

        try {
            data.put(LocalEventConsts.EVENT_KEY_AD_PACKAGE, adPackage);
        } catch (JSONException e) {
            LogUtils.LogDebug(decode('\0', 28, 97).intern(), decode('\u54aa', 33, 3578).intern() + e.getLocalizedMessage());
        }

        // Marking the ad displayed and flushing the pending impression under one lock keeps
        // handleImpression from storing a new pending impression in between.
        synchronized (this) {
            adDisplayed = true;
            LocalEventManager.post(LocalEventConsts.EVENT_AD_DISPLAYED, data);
            if (pendingImpression != null) {
                handleImpression(pendingImpression);
            }
        }

        // The lookup uses the same key addCommonFields filled with placementId, so it finds
        // advertiser info for the current placement.
        if (TextUtils.isEmpty(adPackage) &&
                advertiserInfo.get(data.optString(decode('\u4d1a', 6, 3611).intern())) == null) {
            return;
        }

        final JSONObject adgImp = new JSONObject();
        try {
            if (adData != null) {
                adgImp.put(LocalEventConsts.EVENT_KEY_AD_HASH, adData.optString(LocalEventConsts.EVENT_KEY_AD_HASH, null));
            }
            // A package from config takes precedence over the per-placement advertiser info.
            if (!TextUtils.isEmpty(adPackage)) {
                adgImp.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID, adPackage);
                adgImp.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID_TYPE, Advertising.AdvertiserIdType.PACKAGE_NAME.getValue());
            } else {
                IntegrationUtils.copyJSONEntries(adgImp, advertiserInfo.get(data.optString(decode('\u4d1a', 6, 3611).intern())));
            }
            adgImp.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID_SOURCE, decode('\0', 7, 3617).intern());
        } catch (JSONException e) {
            LogUtils.LogError(decode('\0', 28, 97).intern(), decode('\u54fe', 29, 3624).intern(), e);
        }
        // If a pending impression was flushed above, impressionSent is already true and this one
        // is dropped.
        handleImpression(adgImp);
    }

    /**
     * ExtendedListenerProxy extends ListenerProxy, so the instanceof check skips re-wrapping
     * either kind. Any Throwable from the extended proxy leads to installing the basic one
     * instead.
     */
    final void wrapUnityAdsListener() {
        IUnityAdsListener listener = UnityAds.getListener();
        if (!(listener instanceof ListenerProxy)) {
            try {
                UnityAds.setListener(new ExtendedListenerProxy(listener));
            } catch (Throwable th) {
                UnityAds.setListener(new ListenerProxy(listener));
            }
        }
    }

    /**
     * Only data carrying an advertiser id, destination URL or final URL counts, and only the first
     * such data per ad is sent. Before display it is held as pending, replacing any earlier
     * pending data, with its timestamp removed from the caller's own object.
     */
    final void handleImpression(JSONObject data) {
        synchronized (this) {
            if (!impressionSent && (data.has(LocalEventConsts.EVENT_KEY_ADVERTISER_ID)
                    || data.has(LocalEventConsts.EVENT_KEY_DESTINATION_URL)
                    || data.has(LocalEventConsts.EVENT_KEY_FINAL_URL))) {
                if (!adDisplayed) {
                    pendingImpression = data;
                    pendingImpression.remove(LocalEventConsts.EVENT_KEY_TIMESTAMP);
                    return;
                }
                impressionSent = true;
                pendingImpression = null;
            } else {
                return;
            }
        }

        // Done outside the lock. The stored copy has no timestamp, so merged events keep their own
        // timestamps.
        clickParams = IntegrationUtils.copyJSONObject(data);
        clickParams.remove(LocalEventConsts.EVENT_KEY_TIMESTAMP);
        LocalEventManager.post(LocalEventConsts.EVENT_IMP_EXTRA, addCommonFields(data));
    }

    /**
     * Adds the fields to the given object and returns that same object. With org.json, putting a
     * null game id, placement id or ad type removes that key.
     */
    final JSONObject addCommonFields(final JSONObject params) {
        try {
            params.put(decode('\u18a8', 6, 3732).intern(), gameId);
            params.put(decode('\u4d1a', 6, 3611).intern(), placementId);
            params.put(LocalEventConsts.EVENT_KEY_AD_TYPE, (currentAdType == null) ? null : currentAdType.getValue());
            params.put(LocalEventConsts.EVENT_KEY_INTEGRATION, decode('\0', 8, 0).intern());
            params.put(LocalEventConsts.EVENT_KEY_IV, decode('\0', 5, 8).intern());
            params.put(LocalEventConsts.EVENT_KEY_SIV, getSdkVersion());
        } catch (JSONException e1) {
            LogUtils.LogError(decode('\0', 28, 97).intern(), decode('\u2daa', 27, 3738).intern() + e1.getLocalizedMessage());
        }
        return params;
    }

    /**
     * Starts a new ad: it resets the one-impression guard and click params and installs the
     * listener proxy. If onUnityAdsStart already ran, the ad is displayed now. Otherwise isVideo
     * stays true and the later start callback displays it.
     */
    void onAdDataReceived(JSONObject data) {
        adData = IntegrationUtils.copyJSONObject(data);
        impressionSent = false;
        clickParams = null;
        wrapUnityAdsListener();
        isVideo = true;
        if (adStarted) {
            onAdDisplayed();
        }
    }

    void onAdClicked(JSONObject data) {
        // optString returns an empty string when the URL is missing, so neither prefix matches and
        // the normal click path is taken.
        String clickUrl = data.optString(LocalEventConsts.EVENT_KEY_CLICK_URL);
        if (clickUrl.startsWith(decode('\0', 39, 3653).intern())
                || clickUrl.startsWith(decode('\ubf20', 40, 3692).intern())) {
            // Clicks with these prefixes are posted as a separate event without the impression
            // fields.
            LocalEventManager.post(LocalEventConsts.EVENT_I_CLICKED, addCommonFields(data));
            return;
        }
        if (clickParams != null) {
            IntegrationUtils.copyJSONEntries(data, clickParams);
        }
        LocalEventManager.post(LocalEventConsts.EVENT_AD_CLICKED, addCommonFields(data));
    }

    void onVideoCompleted(JSONObject data) {
        // Completions that arrive when no ad is displayed, including after close, are dropped.
        if (adDisplayed) {
            if (clickParams != null) {
                IntegrationUtils.copyJSONEntries(data, clickParams);
            }
            LocalEventManager.post(LocalEventConsts.EVENT_VIDEO_COMPLETED, addCommonFields(data));
        }
    }

    void onAdClosed(JSONObject data) {
        // clickParams is kept after close and is replaced only when the next ad data arrives.
        adDisplayed = false;
        if (clickParams != null) {
            IntegrationUtils.copyJSONEntries(data, clickParams);
        }
        LocalEventManager.post(LocalEventConsts.EVENT_AD_CLOSED, addCommonFields(data));
    }

    // Rebuilds a string from the encoded character table.
    static String decode(char key, int length, int offset) {
        // The mask uses the character position times decodeKey, XORed with key. For i = 0 the
        // position term is 0, so the first character is encodedChars[offset] ^ key.
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (encodedChars[offset + i] ^ i * decodeKey ^ key);
        }
        return new String(chars);
    }

    @Override
    public void shutdown() {
    }

    /**
     * The unchecked cast lets any Throwable, checked or not, be thrown without declaring it. The
     * RuntimeException return type lets callers write throw rethrow(t).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Forwards the extended callbacks only when the wrapped listener also implements the extended
     * interface, and otherwise drops them.
     */
    final class ExtendedListenerProxy extends ListenerProxy implements IUnityAdsExtendedListener {
        public ExtendedListenerProxy(IUnityAdsListener listener) {
            super(listener);
        }

        @Override
        public final void onUnityAdsClick(String placementId) {
            if (wrappedListener != null && (wrappedListener instanceof IUnityAdsExtendedListener)) {
                ((IUnityAdsExtendedListener) wrappedListener).onUnityAdsClick(placementId);
            }
        }

        @Override
        public final void onUnityAdsPlacementStateChanged(String s, UnityAds.PlacementState placementState, UnityAds.PlacementState placementState2) {
            if (wrappedListener != null && (wrappedListener instanceof IUnityAdsExtendedListener)) {
                ((IUnityAdsExtendedListener) wrappedListener).onUnityAdsPlacementStateChanged(s, placementState, placementState2);
            }
        }
    }

    /**
     * Passes each callback to the listener it replaced when that listener is not null. Only the
     * start callback adds its own work.
     */
    class ListenerProxy implements IUnityAdsListener {
        IUnityAdsListener wrappedListener;

        public ListenerProxy(IUnityAdsListener listener) {
            wrappedListener = listener;
        }

        @Override
        public void onUnityAdsReady(String placementId) {
            if (wrappedListener != null) {
                wrappedListener.onUnityAdsReady(placementId);
            }
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            // The placement and ad type are recorded before onAdDisplayed, because addCommonFields
            // reads them.
            UnityAdsIntegration.this.placementId = placementId;
            currentAdType = adTypesByPlacement.containsKey(placementId) ? adTypesByPlacement.get(placementId) : Advertising.AdType.VIDEO;
            adStarted = true;
            // isVideo is true only if ad data arrived and the ad has not been displayed yet.
            if (isVideo) {
                onAdDisplayed();
            }
            if (wrappedListener != null) {
                wrappedListener.onUnityAdsStart(placementId);
            }
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState state) {
            if (wrappedListener != null) {
                wrappedListener.onUnityAdsFinish(placementId, state);
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
            if (wrappedListener != null) {
                wrappedListener.onUnityAdsError(error, message);
            }
        }
    }
}
