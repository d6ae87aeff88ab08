/*
 * Republishes ad lifecycle events from Fyber's rewarded video, offer wall and interstitial
 * activities on LocalEventManager, each enriched with the ad type, integration name, versions and
 * a token read from the SDK by reflection. initialize stores a script, registers activity
 * listeners for the three activity classes, and subscribes observers for displayed, custom,
 * clicked and closed events plus activity resume and pause. The fields are shared state.
 * cachedAdData keeps the first impression of the current ad and is merged into later completion,
 * click and close events. adPending gates the close event, and the offer-wall counters turn
 * returns to the wall into further impressions. The nested receivers and listeners forward
 * callbacks into the integration, and decodeString supplies most string constants from a char
 * table.
 */
package com.dralatec.traceback.integrations.fyber;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import com.fyber.Fyber;
import com.fyber.ads.interstitials.InterstitialActivity;
import com.fyber.ads.ofw.OfferWallActivity;
import com.fyber.ads.videos.RewardedVideoActivity;
import com.fyber.mediation.MediationUserActivityListener;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.FieldDefinition;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.OnValueReceivedListener;
import com.dralatec.traceback.TracebackListener;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fulfils the TracebackListener contract: initialize wires all subscriptions, shutdown does
 * nothing, and the getters report identity and the supported version range.
 */
class FyberIntegration implements TracebackListener {

    /**
     * Script placed in every activity listener payload; it is only ever replaced by non-empty
     * values through setJsScript.
     */
    private String jsScript;
    /**
     * Set on a displayed custom event and cleared on close, so at most one close is posted per
     * display.
     */
    boolean              adPending;
    /**
     * Time of the last accepted click; it starts at 0, so the first click always passes the
     * debounce.
     */
    long                 lastClickTime;
    /**
     * Time the offer wall was last displayed or paused, compared against the resume time to detect
     * a real return.
     */
    long                 lastEventTime;
    /**
     * Number of offer-wall showings for the current display: set to 1 on display and reset to 0 on
     * close.
     */
    int                  impressionCount;
    /**
     * Copy of the first impression's data for the current ad; while non-null it blocks further
     * impressions until the next displayed event clears it.
     */
    JSONObject cachedAdData;
    /**
     * Copy of the displayed event's data, used as the template for repeat offer-wall impressions.
     */
    JSONObject           offerWallData;
    /**
     * Token found once by resolveSdkToken and added to every outgoing event; it is null until
     * found.
     */
    private String matchedToken;

    @Override
    public void initialize(Context context) {
        // A built-in script is set first, so payloads built before any other script arrives still
        // carry one.
        setJsScript(decodeString(26, 2367, '\u4447').intern());
        // The returned script is stored now, and the callback stores a later one and re-registers
        // the listeners so their payloads pick it up. Empty values are dropped by setJsScript.
        setJsScript(IntegrationUtils.getWebViewJs(decodeString(2393, 14, '\u270c').intern(), decodeString(2407, 3, '\0').intern(), new WebViewJsInterface() {
            @Override
            public void onJsLoaded(String js) {
                setJsScript(js);
                registerActivityListeners();
            }
        }));
        // Registers straight away with whatever script is current; the callback may register again
        // later.
        registerActivityListeners();
        // Each event name gets the same separator and listener-name suffix, so only events
        // addressed to this integration reach these observers. The activity is removed from the
        // payload before handling, so it is never posted onward as JSON data.
        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_DISPLAYED_EXTRA + decodeString(2410, 1, '\0').intern() + decodeString(0, 5, '\0').intern(), new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                JSONObject advertiserInfo = (JSONObject) arg;
                postImpression(advertiserInfo, (Activity) advertiserInfo.remove(LocalEventConsts.ACTIVITY_INSTANCE_KEY));
            }
        });
        LocalEventManager.register(LocalEventConsts.EVENT_CUSTOM + decodeString(2410, 1, '\0').intern() + decodeString(0, 5, '\0').intern(), new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                JSONObject advertiserInfo = (JSONObject) arg;
                handleCustomEvent(advertiserInfo, (Activity) advertiserInfo.remove(LocalEventConsts.ACTIVITY_INSTANCE_KEY));
            }
        });
        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_CLICKED + decodeString(2410, 1, '\0').intern() + decodeString(0, 5, '\0').intern(), new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                JSONObject advertiserInfo = (JSONObject) arg;
                handleAdClicked(advertiserInfo, (Activity) advertiserInfo.remove(LocalEventConsts.ACTIVITY_INSTANCE_KEY));
            }
        });
        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_CLOSED + decodeString(2410, 1, '\0').intern() + decodeString(0, 5, '\0').intern(), new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                JSONObject advertiserInfo = (JSONObject) arg;
                handleAdClosed(advertiserInfo, (Activity) advertiserInfo.remove(LocalEventConsts.ACTIVITY_INSTANCE_KEY));
            }
        });
        // Resume and pause arrive for every activity without a suffix; the handlers filter for the
        // offer wall.
        LocalEventManager.register(LocalEventConsts.EVENT_ACTIVITY_RESUMED, new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                handleActivityResumed((Activity) arg);
            }
        });
        LocalEventManager.register(LocalEventConsts.EVENT_ACTIVITY_PAUSED, new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                handleActivityPaused((Activity) arg);
            }
        });
    }

    /**
     * One listener is registered per ad activity class. This runs from initialize and again
     * whenever a new script arrives, each time building fresh payloads with the current jsScript.
     */
    final void registerActivityListeners() {
        IntegrationUtils.setupActivityListener(buildActivityPayload(RewardedVideoActivity.class.getName()));
        IntegrationUtils.setupActivityListener(buildActivityPayload(OfferWallActivity.class.getName()));
        IntegrationUtils.setupActivityListener(buildActivityPayload(InterstitialActivity.class.getName()));
    }

    /**
     * A JSONException is logged, and the partly filled payload is still returned and registered.
     */
    private JSONObject buildActivityPayload(String className) {
        JSONObject payload = new JSONObject();
        try {
            payload.put(decodeString(2416, 14, '\u98dd').intern(), className);
            payload.put(decodeString(2430, 14, '\u15b3').intern(), decodeString(0, 5, '\0').intern());
            payload.put(decodeString(2444, 10, '\0').intern(), jsScript);
            payload.put(decodeString(2454, 16, '\u75f7').intern(), true);
            payload.put(decodeString(2470, 9, '\0').intern(), decodeString(2479, 43, '\0').intern());
        } catch (JSONException e) {
            LogUtils.LogError(decodeString(2522, 21, '\0').intern(), decodeString(2543, 29, '\0').intern() + e + decodeString(2572, 3, '\0').intern() + e.getLocalizedMessage());
        }
        return payload;
    }

    /**
     * Reflection chain: the first field of type MediationUserActivityListener on the activity,
     * then the first String field on that object. Returns null when a field is absent, its value
     * is null, neither marker occurs, or an exception is reported.
     */
    static JSONObject extractRedirectInfo(Activity activity) {
        String redirectUrl;
        String destinationUrl;
        JSONObject redirectInfo = new JSONObject();
        try {
            Field mediationUseActivityField = IntegrationUtils.getFirstFieldOfType(activity, MediationUserActivityListener.class);
            if (mediationUseActivityField == null) {
                return null;
            }
            mediationUseActivityField.setAccessible(true);
            Object mediationObject = mediationUseActivityField.get(activity);
            if (mediationObject == null) {
                return null;
            }
            Field fullUrlField = IntegrationUtils.getFirstFieldOfType(mediationObject, String.class);
            if (fullUrlField == null) {
                return null;
            }
            fullUrlField.setAccessible(true);
            String fullUrl = (String) fullUrlField.get(mediationObject);
            // Under the first marker, the destination runs from the marker to the first separator.
            // If it holds the 4-char sub-marker at index k, the redirect is the text from k + 4
            // onward, so the marker itself is skipped.
            if (fullUrl.contains(decodeString(2580, 17, '\0').intern())) {
                destinationUrl = fullUrl.substring(fullUrl.indexOf(decodeString(2580, 17, '\0').intern())).split(decodeString(2597, 4, '\0').intern())[
                        0];
                if (destinationUrl.contains(decodeString(2601, 4, '\0').intern())) {
                    redirectUrl = destinationUrl.substring(destinationUrl.indexOf(decodeString(2601, 4, '\0').intern()) + 4);
                } else {
                    redirectUrl = null;
                }
            } else if (fullUrl.contains(decodeString(2605, 20, '\0').intern())) {
                destinationUrl = fullUrl.substring(fullUrl.indexOf(decodeString(2605, 20, '\0').intern())).split(decodeString(2597, 4, '\0').intern())[0];
                redirectUrl = null;
            } else {
                redirectUrl = null;
                destinationUrl = null;
            }
            if (destinationUrl == null) {
                return null;
            }
            redirectInfo.put(LocalEventConsts.EVENT_KEY_DESTINATION_URL, destinationUrl);
            // org.json's put with a null value removes the key, so a missing redirect leaves no
            // final URL key rather than a null entry.
            redirectInfo.put(LocalEventConsts.EVENT_KEY_FINAL_URL, redirectUrl);
        } catch (Exception e) {
            IntegrationUtils.sendErrorForIntegration(decodeString(2522, 21, '\0').intern(), decodeString(2625, 37, '\u9299').intern(), decodeString(2662, 5, '\u5647').intern(), e);
            return null;
        }
        return redirectInfo;
    }

    /**
     * Posts at most one impression per ad, because cachedAdData stays set until the next displayed
     * event clears it. Data holding none of the final URL, destination or advertiser keys is
     * ignored. The copy is taken before addAdTypeInfo mutates redirectInfo, so the cache holds no
     * token or ad-type keys.
     */
    private void postImpression(JSONObject redirectInfo, Activity activity) {
        if (cachedAdData != null) {
            return;
        }
        if (!redirectInfo.has(LocalEventConsts.EVENT_KEY_FINAL_URL) && !redirectInfo.has(LocalEventConsts.EVENT_KEY_DESTINATION_URL)
                && !redirectInfo.has(LocalEventConsts.EVENT_KEY_ADVERTISER_ID)) {
            return;
        }
        cachedAdData = IntegrationUtils.copyJSONObject(redirectInfo, true);
        LocalEventManager.post(LocalEventConsts.EVENT_IMP_EXTRA, addAdTypeInfo(redirectInfo, getAdType(activity)));
    }

    /**
     * Mutates and returns the same object. A null adType removes the ad type key, which is what
     * the browser events rely on.
     */
    private JSONObject addAdTypeInfo(JSONObject data, Advertising.AdType adType) {
        try {
            data.put(decodeString(2667, 8, '\u21f4').intern(), matchedToken);
            data.put(LocalEventConsts.EVENT_KEY_AD_TYPE, adType == null ? null : adType.getValue());
            data.put(LocalEventConsts.EVENT_KEY_INTEGRATION, getListenerName());
            data.put(LocalEventConsts.EVENT_KEY_IV, getListenerVersion());
            data.put(LocalEventConsts.EVENT_KEY_SIV, getSdkVersion());
        } catch (JSONException e) {
            LogUtils.LogError(decodeString(2522, 21, '\0').intern(), decodeString(2675, 27, '\0').intern() + e.getLocalizedMessage());
        }
        return data;
    }

    /**
     * Checks assignability, so subclasses match. Any activity that is neither rewarded video nor
     * offer wall is classed as interstitial.
     */
    static Advertising.AdType getAdType(Activity instance) {
        Advertising.AdType adType;
        if (RewardedVideoActivity.class.isAssignableFrom(instance.getClass())) {
            adType = Advertising.AdType.REWARDED_VIDEO;
        } else if (OfferWallActivity.class.isAssignableFrom(instance.getClass())) {
            adType = Advertising.AdType.OFFER_WALL;
        } else {
            adType = Advertising.AdType.INTERSTITIAL;
        }
        return adType;
    }

    private void handleCustomEvent(JSONObject data, Activity activity) {
        // The event name is read and then removed, so it is not forwarded as a data field.
        // optString gives "" when the key is missing.
        String eventName = data.optString(decodeString(2575, 5, '\u6f93').intern());
        data.remove(decodeString(2575, 5, '\u6f93').intern());
        // A new display resets per-ad state: close is armed again and the impression cache is
        // cleared.
        if (eventName.equals(LocalEventConsts.EVENT_AD_DISPLAYED)) {
            adPending = true;
            cachedAdData = null;
            // Offer wall starts the count at 1 and stamps the time, which handleActivityResumed
            // compares against later.
            if (getAdType(activity) == Advertising.AdType.OFFER_WALL) {
                impressionCount = 1;
                lastEventTime = System.currentTimeMillis();
                offerWallData = IntegrationUtils.copyJSONObject(data, true);
            } else {
                // Other ad types retry the extraction on each layout of the content view, because
                // the URL field may be filled only after display; postImpression's cache check
                // keeps this to one impression. The WeakReference keeps the listener from holding
                // the activity alive.
                final WeakReference<Activity> reference = new WeakReference<>(activity);
                View content = activity.findViewById(android.R.id.content);
                if (content instanceof ViewGroup) {
                    ((ViewGroup) content).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            Activity current = reference.get();
                            if (current == null) {
                                return;
                            }
                            JSONObject redirectInfo = extractRedirectInfo(current);
                            if (redirectInfo != null) {
                                postImpression(redirectInfo, current);
                            }
                        }
                    });
                }
            }
            // Resolved before posting so the displayed event can carry the token.
            resolveSdkToken();
            // A copy is posted so the ad-type keys added here do not leak into the impression
            // built from data below.
            LocalEventManager.post(LocalEventConsts.EVENT_AD_DISPLAYED, addAdTypeInfo(IntegrationUtils.copyJSONObject(data), getAdType(activity)));
            JSONObject redirectInfo = extractRedirectInfo(activity);
            if (redirectInfo != null) {
                // Combines the event data with the extracted URLs before posting the impression.
                JSONObject impression = IntegrationUtils.copyJSONObject(data);
                IntegrationUtils.copyJSONEntries(impression, redirectInfo);
                postImpression(impression, activity);
            }
            return;
        }
        // A missing or empty name posts nothing.
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        // Video completion carries the cached impression data when one exists.
        if (eventName.equals(LocalEventConsts.EVENT_VIDEO_COMPLETED) && cachedAdData != null) {
            IntegrationUtils.copyJSONEntries(data, cachedAdData);
        }
        LocalEventManager.post(eventName, addAdTypeInfo(data, getAdType(activity)));
    }

    private void handleAdClicked(JSONObject data, Activity activity) {
        // Example: last accepted click at 1000 and now 1400 gives 400 <= 500, so it is ignored and
        // lastClickTime stays 1000; a click at 1600 gives 600 and is accepted.
        long now = IntegrationUtils.currentTimeInMilis();
        // clicks within 500 ms of the previous one are ignored
        if (now - lastClickTime <= 500L) {
            return;
        }
        lastClickTime = now;
        if (cachedAdData != null) {
            IntegrationUtils.copyJSONEntries(data, cachedAdData);
        }
        // The redirect flag is dropped before the click is posted.
        data.remove(LocalEventConsts.EVENT_KEY_IS_REDIRECT);
        LocalEventManager.post(LocalEventConsts.EVENT_AD_CLICKED, addAdTypeInfo(data, getAdType(activity)));
    }

    private void handleAdClosed(JSONObject data, Activity activity) {
        // Only the first close after a display is posted; further closes find adPending false and
        // are dropped.
        if (adPending) {
            adPending = false;
            impressionCount = 0;
            if (cachedAdData != null) {
                IntegrationUtils.copyJSONEntries(data, cachedAdData);
            }
            LocalEventManager.post(LocalEventConsts.EVENT_AD_CLOSED, addAdTypeInfo(data, getAdType(activity)));
        }
    }

    private void handleActivityResumed(Activity activity) {
        if (getAdType(activity) != Advertising.AdType.OFFER_WALL) {
            return;
        }
        // returning to the offer wall counts as a further impression
        if (System.currentTimeMillis() - lastEventTime > 100L) {
            impressionCount++;
            if (impressionCount > 1) {
                JSONObject data = IntegrationUtils.copyJSONObject(offerWallData);
                try {
                    // Adds the showing number and forces sending, since this repeats an earlier
                    // displayed event.
                    data.put(decodeString(2411, 5, '\u680f').intern(), impressionCount);
                    data.put(LocalEventConsts.EVENT_KEY_FORCE_SEND_EVENT, true);
                } catch (JSONException e) {
                }
                resolveSdkToken();
                LocalEventManager.post(LocalEventConsts.EVENT_AD_DISPLAYED, addAdTypeInfo(data, getAdType(activity)));
            }
        }
    }

    private void handleActivityPaused(Activity activity) {
        if (getAdType(activity) == Advertising.AdType.OFFER_WALL) {
            // The pause time becomes the baseline for the next resume check.
            lastEventTime = System.currentTimeMillis();
        }
    }

    JSONObject copyOfferWallData() {
        // Returns a copy so callers cannot alter the template.
        return IntegrationUtils.copyJSONObject(offerWallData);
    }

    void postBrowserDisplayed(JSONObject data) {
        // Browser events carry no ad type; addAdTypeInfo removes the key for null.
        LocalEventManager.post(LocalEventConsts.EVENT_BROWSER_DISPLAYED, addAdTypeInfo(data, null));
    }

    void postBrowserClosed(JSONObject data) {
        LocalEventManager.post(LocalEventConsts.EVENT_BROWSER_CLOSED, addAdTypeInfo(data, null));
    }

    // Reads a token from the fields of the Fyber instance returned by its public static no-arg accessor
    final void resolveSdkToken() {
        // Once found, the token is kept for good. Until then each display and each offer-wall
        // repeat retries the lookup.
        if (matchedToken != null) {
            return;
        }
        try {
            Method tokenMethod = null;
            // Takes the first public static no-argument method returning Fyber in
            // getDeclaredMethods order, which the platform does not guarantee.
            for (Method m : Fyber.class.getDeclaredMethods()) {
                if ((m.getModifiers() & (Modifier.PUBLIC | Modifier.STATIC)) == (Modifier.PUBLIC | Modifier.STATIC)
                        && m.getReturnType().equals(Fyber.class) && m.getParameterTypes().length == 0) {
                    tokenMethod = m;
                    break;
                }
            }
            // a missing accessor fails here and is reported below
            Object config = tokenMethod.invoke(null);
            // Every declared field of the returned object is read and stringified, one character
            // is replaced, and the whole string must match the pattern; group 1 of the first
            // matching field becomes the token.
            for (Field f : config.getClass().getDeclaredFields()) {
                f.setAccessible(true);
                Object fieldValue = f.get(config);
                if (fieldValue != null) {
                    String val = fieldValue.toString().replace(decodeString(2702, 1, '\uf84e').intern(), decodeString(2703, 1, '\0').intern());
                    Matcher m = Pattern.compile(decodeString(2704, 18, '\ub94e').intern()).matcher(val);
                    if (m.matches()) {
                        matchedToken = m.group(1);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            IntegrationUtils.sendErrorForIntegration(decodeString(2522, 21, '\0').intern(), decodeString(2722, 20, '\0').intern(), decodeString(2662, 5, '\u5647').intern(), e);
        }
    }

    @Override
    public void shutdown() {
    }

    @Override
    public String getListenerName() {
        // The same name is used as the event-name suffix, in the listener payload and in each
        // event.
        return decodeString(0, 5, '\0').intern();
    }

    @Override
    public String getListenerVersion() {
        return decodeString(5, 5, '\u9a2c').intern();
    }

    @Override
    public String getSdkVersion() {
        // Read from the SDK's own constant rather than stored here.
        return Fyber.RELEASE_VERSION_STRING;
    }

    @Override
    public String getMinAgentVersion() {
        return decodeString(10, 5, '\u7f29').intern();
    }

    @Override
    public String getMinSdkVersion() {
        return decodeString(15, 5, '\u093a').intern();
    }

    @Override
    public String getMaxSdkVersion() {
        return decodeString(20, 6, '\0').intern();
    }

    /**
     * Null or empty values are ignored, so a failed load never clears a script already held.
     */
    final synchronized void setJsScript(String jsScript) {
        if (!TextUtils.isEmpty(jsScript)) {
            this.jsScript = jsScript;
        }
    }

    /**
     * Mixed into each decoded char by its position in decodeString.
     */
    private final static long decodeKey;
    private final static char[] decodeTable;

    static {
        // ByteBuffer's default big-endian order turns each byte pair into one char of the
        // 2742-entry table. Any failure is rethrown unchecked through sneakyThrow.
        try {
            char[] tab = new char[2742];
            ByteBuffer.wrap("".getBytes("ISO-8859-1")).asCharBuffer().get(tab, 0, 2742);
            decodeTable = tab;
            decodeKey = 2697367968090431553L;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Decodes len chars of the table starting at fromOffset with the given key
    static String decodeString(int fromOffset, int len, char decryptKey) {
        // Char i is table[fromOffset + i] XOR the low 16 bits of i * decodeKey XOR decryptKey. The
        // product may overflow a long, but the cast keeps only 16 bits. For i = 0 the position
        // term is 0. Offsets past the table end throw ArrayIndexOutOfBoundsException.
        char[] decodeBuffer = new char[len];
         for (int i = 0;  i < len; i++) {
             decodeBuffer[i] = (char)(decodeTable[fromOffset+i] ^ (i * decodeKey) ^ decryptKey);
         }
         return new String(decodeBuffer);
    }
    /**
     * Throws any Throwable without declaring it. The RuntimeException return type lets callers
     * write throw sneakyThrow(e), which the compiler needs to accept the final static fields.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable ex) throws T {
        //noinspection unchecked
        throw (T)ex;
    }

    /**
     * Each receiver adapts a LocalEvent callback to the integration, taking the activity from a
     * fixed parameter index; this one uses index 1.
     */
    static final class DispatchEventReceiver extends LocalEvent {

		private FyberIntegration integration = null;

		DispatchEventReceiver(FyberIntegration integration) {
			this.integration = integration;
		}

        @Override
        public void onEvent(JSONObject event, Object... eventParams) {
            integration.dispatchEvent(event, (Activity) getParam(1, eventParams));
        }
    }

    /**
     * Same effect as the callback in initialize: store the script, then rebuild the listener
     * payloads with it.
     */
    static final class JsScriptListener implements OnValueReceivedListener {

		private FyberIntegration integration = null;

		JsScriptListener(FyberIntegration integration) {
			this.integration = integration;
		}

		@Override
		public void onValueReceived(String integrationKey, String jsCodeScript) {
			integration.setJsScript(jsCodeScript);
			integration.registerActivityListeners();
		}
    }

    static final class NotifyEventReceiver extends LocalEvent {

		private FyberIntegration integration = null;

		NotifyEventReceiver(FyberIntegration integration) {
			this.integration = integration;
		}

        @Override
        public void onEvent(JSONObject jsonEvent, Object... eventParams) {
            integration.notifyEvent(jsonEvent, (Activity) getParam(1, eventParams));
        }
    }

    /**
     * This receiver takes the activity from parameter index 2, unlike its siblings.
     */
    static final class ImpressionEventReceiver extends LocalEvent {

		private FyberIntegration integration = null;

		ImpressionEventReceiver(FyberIntegration integration) {
			this.integration = integration;
		}

        @Override
        public void onEvent(JSONObject jsonEvent, Object... eventParams) {
            integration.postImpression(jsonEvent, (Activity) getParam(2, eventParams));
        }
    }

    static final class TrackEventReceiver extends LocalEvent {

		private FyberIntegration integration = null;

		TrackEventReceiver(FyberIntegration integration) {
			this.integration = integration;
		}

        @Override
        public void onEvent(JSONObject jsonEvent, Object... eventParams) {
            integration.trackEvent(jsonEvent, (Activity) getParam(1, eventParams));
        }
    }

    /**
     * Runs on each layout of an ad view. It hooks the first VideoView found in a
     * MediationUserActivityListener child so touches post an impression, and it starts and stops
     * click tracking while a visible child with the matching content description is present.
     */
    static final class AdLayoutListener implements View.OnLayoutChangeListener {

		final FyberIntegration integration;
		final WeakReference activityRef;
        private boolean videoFound;
        private boolean clickTrackingActive;

        AdLayoutListener(FyberIntegration integration, WeakReference activityRef) {
			this.integration = integration;
			this.activityRef = activityRef;
			videoFound = false;
			clickTrackingActive = false;
		}

		@Override
		public void onLayoutChange(View v, int left, int top, int right, int bottom,
								   int oldLeft, int oldTop, int oldRight, int oldBottom) {

            try {
                if (!(v instanceof ViewGroup)) {
                    return;
                }
                boolean loadingFound = false;
                ViewGroup container = (ViewGroup) v;

                // Children are scanned only when there are at least two.
                int maxChildren = 1;

                if (container.getChildCount() > maxChildren) {
                    for (int j = 0; j < container.getChildCount(); j++) {
                        View child = container.getChildAt(j);

                        // For the first VideoView inside a MediationUserActivityListener we are going to find and url and
                        // replace the OnTouchListener with our own.
                        if (!videoFound && !(child instanceof WebView) && child instanceof MediationUserActivityListener) {
                            FieldDefinition definition = IntegrationUtils.createFieldDefBuilder().setTypeToFind(VideoView.class).build();
                            Field field = IntegrationUtils.getField(child.getClass(), definition);
                            VideoView videoView = field != null ? (VideoView) field.get(child) : null;
                            // Once a VideoView is seen, no further child is tried, even when no
                            // click URL was found.
                            videoFound = videoView != null; //At this point videoFound is set to true even if the clickUrl is empty.
                            String clickUrl = videoFound ? findTextField(child) : "";

                            if (!TextUtils.isEmpty(clickUrl)) {
                                IntegrationUtils.replaceOnTouchListener(videoView, new VideoTouchListener(this, clickUrl));
                            }
                        } else if (decodeString("").intern().equals(child.getContentDescription()) && child.getVisibility() == View.VISIBLE) {
                            loadingFound = true;

                            if (!clickTrackingActive) {
                                integration.startClickTracking(integration.buildEventObject());
                                clickTrackingActive = true;
                            }
                        }
                    }
                }

                // Tracking stops on the first pass in which no visible indicator is found,
                // including passes with fewer than two children.
                if (clickTrackingActive && !loadingFound) {
                    integration.stopClickTracking(integration.buildEventObject());
                    clickTrackingActive = false;
                }

            } catch (Exception e) {
                IntegrationUtils.sendErrorForIntegration(decodeString("").intern(),
                        decodeString("").intern(), decodeString("").intern(), e);
            }
		}

		/**
		 * Returns the first String field value with the required prefix that lacks the excluded
		 * suffix, or null when none matches or an error is reported.
		 */
		private static String findTextField(View view) {
            try {

                String text = null;
                FieldDefinition definition = IntegrationUtils.createFieldDefBuilder().setTypeToFind(String.class).build();
                Iterator iterator = IntegrationUtils.getFields(view.getClass(), definition).iterator();

                while (iterator.hasNext()) {
                    String temp = (String) ((Field) iterator.next()).get(view);

                    if (temp != null && temp.startsWith(decodeString("").intern())
                            && !temp.endsWith(decodeString("").intern())) {
                        text = temp;
                        return text;
                    }
                }
            } catch (Exception e) {
                IntegrationUtils.sendErrorForIntegration(decodeString("").intern(),
                        decodeString("").intern(), decodeString("").intern(), e);
            }

            return null;
        }

		/**
		 * Four key chars passed to StringCipher.decrypt for each pair.
		 */
		private static final char ke = '\u0446';
		private static final char kb = '\u13bf';
		private static final char ka = '\uefb7';
		private static final char ki = '\uab1b';

		/**
		 * Decrypts two chars at a time, so input of odd length fails on i + 1. The first decoded
		 * char gives the length, and chars 1 to len form the result.
		 */
		private static String decodeString(String str) {
			char[] arrayOfCh = str != null ? str.toCharArray() : null;

			char[] res = new char[arrayOfCh.length];
            char[] key = new char[2];

			for (int i = 0; i < arrayOfCh.length; i += 2)
            {
                key[0] = arrayOfCh[i];
                key[1] = arrayOfCh[i + 1];
				StringCipher.decrypt(key, ke, kb, ka, ki); /* attempt to decrypt */
				res[i] = key[0];
				res[i + 1] = key[1];
			}

			// The first decoded char holds the length of the string.
			int len = res[0];

			return new String(res, 1, len); /* convert output to a string */
		}

    }

    /**
     * On ACTION_DOWN it posts an impression with the click URL while the activity is still alive.
     * It returns false so the video keeps its own touch handling.
     */
    static final class VideoTouchListener implements View.OnTouchListener {
        private AdLayoutListener parent;
        private String clickUrl;

        VideoTouchListener(AdLayoutListener parent, String clickUrl) {
            this.parent = parent;
            this.clickUrl = clickUrl;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                Activity activity = (Activity) parent.activityRef.get();
                if (activity != null) {
                    JSONObject jsonEvent = parent.integration.buildEventObject();
                    try {
                        jsonEvent.put(LocalEventConsts.EVENT_KEY_CLICK_URL, clickUrl);
                    } catch (JSONException e) {
                    }
                    // Dropped by postImpression if an impression for this ad is already cached.
                    parent.integration.postImpression(jsonEvent, activity);
                }

                // We don't consume the touch event. We only listen to it.
            }

            return false;
        }
    }

    /**
     * Attach and detach take the activity from parameter index 0.
     */
    static final class AttachEventReceiver extends LocalEvent {

		private FyberIntegration integration = null;

		AttachEventReceiver(FyberIntegration integration) {
			this.integration = integration;
		}

        @Override
        public void onEvent(JSONObject jsonEvent, Object... eventParams) {
            integration.attachToActivity((Activity) getParam(0, eventParams));
        }
    }

    static final class DetachEventReceiver extends LocalEvent {

		private FyberIntegration integration = null;

		DetachEventReceiver(FyberIntegration integration) {
			this.integration = integration;
		}

        @Override
        public void onEvent(JSONObject jsonEvent, Object... eventParams) {
            integration.detachFromActivity((Activity) getParam(0, eventParams));
        }
    }
}
