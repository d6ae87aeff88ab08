package com.dralatec.traceback.attribution;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;

import com.dralatec.traceback.FrameListener;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.LogUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Manages tracking of views list and scrolling.
 */
public class ViewTracker {
    private static ViewTracker instance = null;
    private static long decodeKey = 4288568985047602303L;
    private static char[] encodedChars = {};

    private HashMap<String, AdapterTracker> trackers = new HashMap<>();
    private HashMap<String, ListViewWatcher> listViewWatchers = new HashMap<>();
    HashMap<String, JSONObject> pendingConfigs = new HashMap<>();
    private WeakHashMap<WebView, WebViewIntegration> webViewHandlers = new WeakHashMap<>();
    private WeakHashMap<View, AdDisplayEvent> viewHandlers = new WeakHashMap<>();

    private WeakHashMap<RecyclerView, RecyclerScrollListener> recyclerListeners;
    private Field scrollField;

    private boolean fieldScanAvailable;

    private FrameDispatcher frameListeners = new FrameDispatcher();
    private HashMap<FieldSearchKey, FieldList> fieldCache = new HashMap<>();

    // decodes an obfuscated string from the shared character table
    private static String decode(int offset, int length, char key) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (int) (encodedChars[offset + i] ^ i * decodeKey ^ key);
        }
        return new String(chars);
    }

    static final class FieldList {
        private ArrayList<Field> fields = new ArrayList<>();

        final void addField(Field f) {
            fields.add(f);
        }

        final void removeField(Field f) {
            fields.remove(f);
        }

        final ArrayList<Field> getFields() {
            return fields;
        }
    }

    static final class FieldSearchKey {
        private Class targetClass;
        private Class<? extends IntegrationUtils.ObjectFieldChecker> checkerClass;
        private Class<? extends IntegrationUtils.FieldGetter> getterClass;
        private List<String> fieldNames;
        private int depth;

        FieldSearchKey(Class targetClass,
                Class<? extends IntegrationUtils.ObjectFieldChecker> checkerClass,
                Class<? extends IntegrationUtils.FieldGetter> getterClass,
                List<String> fieldNames,
                int depth) {
            this.targetClass = targetClass;
            this.checkerClass = checkerClass;
            this.getterClass = getterClass;
            this.fieldNames = fieldNames;
            this.depth = depth;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            FieldSearchKey that = (FieldSearchKey) o;

            if (depth != that.depth) return false;
            if (targetClass != null ? !targetClass.equals(that.targetClass) : that.targetClass != null)
                return false;
            if (checkerClass != null ? !checkerClass.equals(that.checkerClass) : that.checkerClass != null)
                return false;
            if (getterClass != null ? !getterClass.equals(that.getterClass) : that.getterClass != null)
                return false;
            return fieldNames != null ? fieldNames.equals(that.fieldNames) : that.fieldNames == null;

        }

        @Override
        public int hashCode() {
            int result = targetClass != null ? targetClass.hashCode() : 0;
            result = 31 * result + (checkerClass != null ? checkerClass.hashCode() : 0);
            result = 31 * result + (getterClass != null ? getterClass.hashCode() : 0);
            result = 31 * result + (fieldNames != null ? fieldNames.hashCode() : 0);
            result = 31 * result + depth;
            return result;
        }
    }

    static final class RecyclerListenerList extends ArrayList<RecyclerView.OnScrollListener> {
        RecyclerListenerList(List list) {
            // allow null
            if (list != null) {
                addAll(list);
            }
        }

        @Override
        public void clear() {
            List list = new ArrayList();
            for (RecyclerView.OnScrollListener listener : this) {
                if (listener instanceof RecyclerScrollListener) {
                    list.add(listener);
                }
            }

            super.clear();
            addAll(list);
        }
    }

    static final class RecyclerScrollListener extends RecyclerView.OnScrollListener {
        private static final long DECODE_KEY = 1837032984016141730L;
        private HashSet<JSONObject> objects = new HashSet<>();
        private WeakHashMap<View, Boolean> trackedViews = new WeakHashMap<>();

        private static String decode(String s) {
            char[] chars = SeedCipher.decrypt(DECODE_KEY, s.toCharArray());
            for (int i = 4; i < chars.length; i++) {
                chars[i] = (char) (int) (chars[i] ^ chars[i % 4] ^ (i - 4) * DECODE_KEY);
            }
            return new String(chars, 4, chars.length - 4);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            try {
                trackChildren(recyclerView);
            } catch (Exception e) {
                ErrorReporter.logError(decode("").intern(), decode("").intern(), e, false);
            }
        }

        private void trackChildren(final RecyclerView recyclerView) {
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                final boolean untracked;
                synchronized (trackedViews) {
                    untracked = !trackedViews.containsKey(recyclerView.getChildAt(i));
                    if (untracked) {
                        trackedViews.put(recyclerView.getChildAt(i), true);
                    }
                }
                if (untracked) {
                    final RecyclerScrollListener owner = this;
                    recyclerView.getChildAt(i).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        private static final long CHILD_DECODE_KEY = 3986193262626077625L;

                        private String decodeChild(String s) {
                            char[] chars = s.toCharArray();
                            char seed = chars[0];
                            char[] out = new char[chars.length - 1];
                            for (int i = 1; i < chars.length; i++) {
                                out[i - 1] = (char) (int) (chars[i] ^ i * seed ^ CHILD_DECODE_KEY);
                            }
                            return new String(out);
                        }

                        @Override
                        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            try {
                                owner.trackView(view);
                            } catch (Throwable e) {
                                ErrorReporter.logError(decodeChild("").intern(), decodeChild("").intern(), e, false);
                            }
                        }
                    });
                    trackView(recyclerView.getChildAt(i));
                }
            }
        }

        private void trackView(View view) {
            for (JSONObject config : objects) {
                trackViewEvent(config, view);
            }
        }

        final void addConfig(JSONObject event) {
            objects.add(event);
        }
    }

    static final class AbsListScrollListener implements AbsListView.OnScrollListener {
        private static final long DECODE_KEY = -2765527364206858196L;
        private HashSet<JSONObject> objects = new HashSet<>();
        private WeakHashMap<View, Boolean> trackedViews = new WeakHashMap<>();

        private WeakReference<AbsListView> viewRef;
        private AbsListView.OnScrollListener delegate;

        private static String decode(String s) {
            char[] chars = s.toCharArray();
            char seed = chars[0];
            char[] out = new char[chars.length - 1];
            for (int i = 1; i < chars.length; i++) {
                out[i - 1] = (char) (int) (chars[i] ^ i * seed ^ DECODE_KEY);
            }
            return new String(out);
        }

        AbsListScrollListener(AbsListView view, AbsListView.OnScrollListener delegate) {
            this.viewRef = new WeakReference<>(view);
            this.delegate = delegate;
            final AbsListScrollListener owner = this;
            IntegrationUtils.setupFrameListener(new FrameListener() {
                @Override
                public void onFrameChanged() {
                    AbsListView listView = owner.viewRef.get();
                    if (listView == null || listView.getParent() == null) {
                        IntegrationUtils.removeFrameListener(this);
                        return;
                    }
                    AbsListView.OnScrollListener curListener = DeviceUtils.getOnScrollListener(listView);
                    if (curListener != owner) {
                        // update the delegate
                        if (curListener instanceof AbsListScrollListener) {
                            AbsListScrollListener otherSl = (AbsListScrollListener) curListener;
                            curListener = otherSl.delegate;
                            owner.objects.addAll(otherSl.objects);
                        }
                        owner.delegate = curListener;
                        // put self
                        listView.setOnScrollListener(owner);
                    }
                }
            });
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int i) {
            if (this.delegate != null) {
                this.delegate.onScrollStateChanged(view, i);
            }
        }

        @Override
        public void onScroll(AbsListView view, int i, int i1, int i2) {
            try {
                trackChildren(view);
            } catch (Exception e) {
                ErrorReporter.logError(decode("").intern(), decode("").intern(), e, false);
            }
            if (this.delegate != null) {
                this.delegate.onScroll(view, i, i1, i2);
            }
        }

        private void trackChildren(AbsListView view) {
            for (int i = 0; i < view.getChildCount(); i++) {
                final boolean untracked;
                synchronized (this.trackedViews) {
                    untracked = !this.trackedViews.containsKey(view.getChildAt(i));
                    if (untracked) {
                        this.trackedViews.put(view.getChildAt(i), true);
                    }
                }
                if (untracked) {
                    final AbsListScrollListener owner = this;
                    view.getChildAt(i).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        private static final int CHAR_OFFSET = 155;

                        private String decodeChild(boolean reverse, int rotation, int length, int shift, String s) {
                            char[] chars = s.toCharArray();
                            char[] out = new char[length];
                            for (int i = 0; i < length; i++) {
                                out[i] = (char) (chars[i] + shift);
                                out[i] -= CHAR_OFFSET;
                            }
                            if (rotation > 0) {
                                char[] copy = new char[length];
                                System.arraycopy(out, 0, copy, 0, length);
                                System.arraycopy(copy, 0, out, length - rotation, rotation);
                                System.arraycopy(copy, rotation, out, 0, length - rotation);
                            }
                            char[] result;
                            if (reverse) {
                                result = new char[length];
                                for (int i = 0; i < length; i++) {
                                    result[i] = out[length - i - 1];
                                }
                            } else {
                                result = out;
                            }
                            return new String(result);
                        }

                        @Override
                        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            try {
                                owner.trackView(view);
                            } catch (Throwable e) {
                                ErrorReporter.logError(decodeChild(false, 20, 28, 249, "").intern(),
                                        decodeChild(true, 4, 23, 252, "").intern(), e, false);
                            }
                        }
                    });
                    this.trackView(view.getChildAt(i));
                }
            }
        }

        private void trackView(View view) {
            for (JSONObject config : objects) {
                trackViewEvent(config, view);
            }
        }

        final void addConfig(JSONObject event) {
            this.objects.add(event);
        }
    }

    public static void registerListViewConfig(JSONObject attrs) {
        ensureInitialized();
        String adapterClsName = attrs.optString(decode(0, 14, '\0').intern());
        String listViewClsName = attrs.optString(decode(14, 14, '\0').intern());
        String configClsName = attrs.optString(decode(28, 10, '\u5eba').intern());
        boolean dedupe = attrs.optBoolean(decode(38, 16, '\0').intern());
        boolean rectChange = attrs.optBoolean(decode(54, 18, '\u8f32').intern());
        String outerFilter = attrs.optString(decode(72, 9, '\u8a4f').intern());
        String objectClsName = attrs.optString(decode(81, 22, '\ue649').intern());
        int index = attrs.optInt(decode(103, 9, '\uffd9').intern(), -1);
        boolean manual = attrs.optBoolean(decode(112, 14, '\0').intern());
        String innerFilter = attrs.optString(decode(126, 17, '\0').intern());
        final String builderClsName = attrs.optString(decode(143, 13, '\ue7c0').intern());
        final String builderName = attrs.optString(decode(156, 14, '\u9bcf').intern());
        boolean enabled = attrs.optBoolean(decode(170, 17, '\0').intern());
        boolean onScroll = attrs.optBoolean(decode(187, 19, '\0').intern());
        boolean onHandlerThread = attrs.optBoolean(decode(206, 13, '\0').intern(), true);
        boolean debounce = attrs.optBoolean(decode(219, 27, '\0').intern());
        CoreManager.getInstance().setJsonProcessor(new AdEventTracker.JsonProcessor() {
            @Override
            public JSONObject process(JSONObject data) {
                return invokeStaticJsonMethod(data, builderClsName, builderName);
            }
        });
        String key = adapterClsName + decode(246, 1, '\0').intern() + listViewClsName;

        AdapterTracker tracker = getInstance().trackers.get(key);
        if (tracker == null) {
            tracker = new AdapterTracker(adapterClsName, listViewClsName);
            getInstance().trackers.put(key, tracker);
        }
        List<String> outerParts = TextUtils.isEmpty(outerFilter) ? null : Arrays.asList(outerFilter.split(decode(247, 1, '\uada9').intern()));
        List<String> innerParts = TextUtils.isEmpty(innerFilter) ? null : Arrays.asList(innerFilter.split(decode(247, 1, '\uada9').intern()));
        tracker.configure(configClsName, dedupe, rectChange, outerParts, objectClsName, index, manual, innerParts, enabled,
                onHandlerThread, debounce, onScroll);
    }

    private static JSONObject invokeStaticJsonMethod(JSONObject data, String builderClsName, String builderName) {
        if (TextUtils.isEmpty(builderClsName)) {
            return null;
        } else if (TextUtils.isEmpty(builderName)) {
            return null;
        }
        try {
            Class builderCls = Class.forName(builderClsName);
            Method buildMethod = builderCls.getDeclaredMethod(builderName, JSONObject.class);
            buildMethod.setAccessible(true);
            return (JSONObject) buildMethod.invoke(null, data);
        } catch (Exception e) {
            LogUtils.LogError(decode(248, 28, '\0').intern(), decode(276, 25, '\udad9').intern() + builderClsName, e);
        }
        return null;
    }

    public static void registerActivityConfig(JSONObject attrs) {
        ensureInitialized();
        String activityClassName = attrs.optString(decode(301, 13, '\uc52c').intern());
        String listViewClsName = attrs.optString(decode(14, 14, '\0').intern());
        String configClsName = attrs.optString(decode(28, 10, '\u5eba').intern());
        boolean dedupe = attrs.optBoolean(decode(38, 16, '\0').intern());
        boolean rectChange = attrs.optBoolean(decode(54, 18, '\u8f32').intern());
        String outerFilter = attrs.optString(decode(72, 9, '\u8a4f').intern());
        String objectClsName = attrs.optString(decode(81, 22, '\ue649').intern());
        String innerFilter = attrs.optString(decode(126, 17, '\0').intern());
        boolean onHandlerThread = attrs.optBoolean(decode(206, 13, '\0').intern(), true);
        boolean debounce = attrs.optBoolean(decode(219, 27, '\0').intern());
        String key = activityClassName + decode(246, 1, '\0').intern() + listViewClsName;

        ListViewWatcher watcher = getInstance().listViewWatchers.get(key);
        if (watcher == null) {
            watcher = new ListViewWatcher(activityClassName, listViewClsName);
            getInstance().listViewWatchers.put(key, watcher);
        }
        List<String> outerParts = TextUtils.isEmpty(outerFilter) ? null : Arrays.asList(outerFilter.split(decode(247, 1, '\uada9').intern()));
        List<String> innerParts = TextUtils.isEmpty(innerFilter) ? null : Arrays.asList(innerFilter.split(decode(247, 1, '\uada9').intern()));
        watcher.configure(configClsName, dedupe, rectChange, outerParts, objectClsName,
                onHandlerThread, debounce, innerParts);
    }

    public static void registerAdConfig(JSONObject attrs) {
        ensureInitialized();
        String viewClsName = attrs.optString(decode(314, 15, '\u2ee3').intern());
        String listViewClsName = attrs.optString(decode(14, 14, '\0').intern());
        String configKey = viewClsName + decode(246, 1, '\0').intern() + listViewClsName;

        if (getInstance().pendingConfigs.get(configKey) == null) {
            ViewLayoutListener listener = new ViewLayoutListener(configKey);
            ViewAttachObserver observer = ViewAttachObserver.getInstance();
            AttachListenerAdapter adapter = new AttachListenerAdapter(listener);
            new Handler(Looper.getMainLooper()).post(new ViewAttachObserver$2(observer, adapter));
            trackViewEvent(attrs, null);
        }
        getInstance().pendingConfigs.put(configKey, attrs);
    }

    public static void addFrameListener(FrameListener listener) {
        ensureInitialized();
        getInstance().frameListeners.addListener(listener);
    }

    public static void removeFrameListener(FrameListener listener) {
        ensureInitialized();
        getInstance().frameListeners.removeListener(listener);
    }

    @TargetApi(11)
    static void trackViewEvent(JSONObject ev, View targetView) {
        String viewClsName = ev.optString(decode(314, 15, '\u2ee3').intern());
        String webViewClsPrefix = ev.optString(decode(329, 13, '\0').intern());
        String listViewClsName = ev.optString(decode(14, 14, '\0').intern());
        String configClsName = ev.optString(decode(28, 10, '\u5eba').intern());
        boolean dedupe = ev.optBoolean(decode(38, 16, '\0').intern());
        boolean rectChange = ev.optBoolean(decode(54, 18, '\u8f32').intern());
        String outerFilter = ev.optString(decode(72, 9, '\u8a4f').intern());
        String innerFilter = ev.optString(decode(126, 17, '\0').intern());
        boolean singleShot = ev.optBoolean(decode(342, 10, '\0').intern());
        boolean reportAgain = ev.optBoolean(decode(352, 18, '\u255e').intern());
        boolean deepScan = ev.optBoolean(decode(370, 9, '\0').intern());
        String filterClsName = ev.optString(decode(379, 11, '\0').intern());
        String filterMethodName = ev.optString(decode(390, 12, '\0').intern());
        boolean onHandlerThread = ev.optBoolean(decode(206, 13, '\0').intern(), true);
        boolean debounce = ev.optBoolean(decode(219, 27, '\0').intern());
        JSONArray parts = ev.optJSONArray(decode(402, 7, '\u710b').intern());

        ArrayList<Integer> partIds = new ArrayList<>();
        if (parts != null) {
            for (int i = 0; i < parts.length(); i++) {
                int partId = parts.optInt(i, -1);
                if (partId != -1) {
                    partIds.add(partId);
                }
            }
        }

        try {
            Class viewCls = Class.forName(viewClsName);
            Activity activity = CoreManager.getInstance().getActivityMonitor() != null ? CoreManager.getInstance().getActivityMonitor().getActivity() : null;

            if (activity != null) {
                attachAbsListListeners(activity, targetView, ev, partIds);
                if (isFieldAccessEnabled()) {
                    try {
                        attachRecyclerListeners(activity, targetView, ev, partIds);
                    } catch (Throwable ignored) {
                    }
                }

                List views = targetView != null ? findViewsIn(targetView, viewCls, null, false, deepScan, partIds) : findViews(activity, viewCls, -1, null, false, deepScan, partIds);
                if (matchesViewClass(targetView, viewCls, null, partIds)) {
                    views.add(targetView);
                }
                for (View v : (List<View>) views) {
                    attachWebViewListeners(webViewClsPrefix, listViewClsName, configClsName, dedupe, rectChange, outerFilter, innerFilter, singleShot, reportAgain, deepScan, filterClsName, filterMethodName, onHandlerThread, debounce, v, partIds);
                }
            }
        } catch (ClassNotFoundException e) {
            LogUtils.LogError(decode(248, 28, '\0').intern(), decode(409, 20, '\0').intern() + viewClsName + decode(429, 3, '\0').intern() + e.getLocalizedMessage());
        }
    }

    private static void attachAbsListListeners(Activity activity, View targetView, JSONObject ev, ArrayList parts) {
        List views = targetView != null ? findViewsIn(targetView, AbsListView.class, null, false, false, parts) : findViews(activity, AbsListView.class, -1, null, false, false, parts);
        for (Object view : views) {
            AbsListView s = (AbsListView) view;
            AbsListView.OnScrollListener scrollListener = DeviceUtils.getOnScrollListener(s);
            if (!(scrollListener instanceof AbsListScrollListener)) {
                final Object listener = new AbsListScrollListener(s, scrollListener);
                s.setOnScrollListener((AbsListView.OnScrollListener) listener);
                scrollListener = (AbsListView.OnScrollListener) listener;
            }
            ((AbsListScrollListener) scrollListener).addConfig(ev);
        }
    }

    // the first call sets up the recycler listener map and records whether field scanning is possible
    private static boolean isFieldAccessEnabled() {
        if (getInstance().recyclerListeners == null) {
            getInstance().recyclerListeners = new WeakHashMap<>();
            try {
                getInstance().fieldScanAvailable = true;
                LogUtils.LogDebug(decode(248, 28, '\0').intern(), decode(432, 30, '\u61c8').intern());
            } catch (Throwable ignored) {
                getInstance().fieldScanAvailable = false;
                LogUtils.LogDebug(decode(248, 28, '\0').intern(), decode(462, 34, '\ubab5').intern());
            }
        }
        return getInstance().fieldScanAvailable;
    }

    private static void attachRecyclerListeners(Activity activity, View targetView, JSONObject config, ArrayList parts) {
        List views = targetView != null ? findViewsIn(targetView, RecyclerView.class, null, false, false, parts) : findViews(activity, RecyclerView.class, -1, null, false, false, parts);
        for (Object view : views) {
            RecyclerView s = (RecyclerView) view;
            try {
                if (getInstance().scrollField == null) {
                    // look for the first List<OnScrollListener> field of RecyclerView
                    int fieldIdx = 0;
                    do {
                        getInstance().scrollField = IntegrationUtils.getFirstFieldOfType(RecyclerView.class, List.class, fieldIdx++);
                    } while (getInstance().scrollField != null &&
                            !(getInstance().scrollField.getGenericType() instanceof ParameterizedType &&
                                    ((ParameterizedType) getInstance().scrollField.getGenericType()).getActualTypeArguments()[0].equals(RecyclerView.OnScrollListener.class)));
                }

                if (getInstance().scrollField != null) {
                    List listeners = (List) getInstance().scrollField.get(s);
                    if (!(listeners instanceof RecyclerListenerList)) {
                        getInstance().scrollField.set(s, new RecyclerListenerList(listeners));
                    }
                } else {
                    ErrorReporter.logMessage(decode(248, 28, '\0').intern(), decode(496, 35, '\uc2fc').intern(), decode(531, 9, '\u0587').intern(), (String) null);
                }
            } catch (Exception e) {
                ErrorReporter.logError(decode(248, 28, '\0').intern(), decode(540, 40, '\0').intern(), e, false);
            }

            RecyclerScrollListener scrollListener = getInstance().recyclerListeners.get(s);
            if (scrollListener == null) {
                scrollListener = new RecyclerScrollListener();
                s.addOnScrollListener(scrollListener);
                getInstance().recyclerListeners.put(s, scrollListener);
            }
            scrollListener.addConfig(config);
        }
    }

    private static void attachWebViewListeners(final String webViewClsPrefix, final String listViewClsName, final String configClsName, final boolean dedupe, final boolean rectChange, final String outerFilter, final String innerFilter, boolean singleShot, boolean reportAgain, boolean deepScan, String filterClsName, String filterMethodName, boolean onHandlerThread, boolean debounce, View v, final ArrayList parts) {
        if (!matchesViewFilter(v, filterClsName, filterMethodName)) {
            // view rejected by the filter
            return;
        }

        if (singleShot) {
            AdDisplayEvent adDisplayEvent = getInstance().viewHandlers.get(v);
            if (adDisplayEvent == null) {
                adDisplayEvent = new AdDisplayEvent(listViewClsName);
                getInstance().viewHandlers.put(v, adDisplayEvent);
            } else if (!reportAgain) {
                return;
            }

            adDisplayEvent.reportAdDisplayed(v);

            return;
        }

        // attach to web views if available
        List wvl = findViewsIn(v, WebView.class, null, false, deepScan, parts);

        if (v instanceof WebView) {
            wvl.add((WebView) v);
        }

        for (final Object o : wvl) {
            final WebView wv = (WebView) o;
            if (getInstance().webViewHandlers.get(wv) != null) {
                // skip if we are already attached
                continue;
            } else if (!wv.getClass().getName().startsWith(webViewClsPrefix)) {
                // skip if not match class
                continue;
            }

            // add new WebViewIntegration
            final WebViewIntegration configure = new WebViewIntegration(listViewClsName);
            List<String> outerParts = TextUtils.isEmpty(outerFilter) ? null : Arrays.asList(outerFilter.split(decode(247, 1, '\uada9').intern()));
            List<String> innerParts = TextUtils.isEmpty(innerFilter) ? null : Arrays.asList(innerFilter.split(decode(247, 1, '\uada9').intern()));
            configure.configure(configClsName, dedupe, rectChange, outerParts, innerParts, onHandlerThread, debounce, wv, false);
            wv.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                private final int[] keySchedule = {};

                private String decodeBlocks(int[] data, int length) {
                    char[] block = new char[4];
                    char[] out = new char[data.length << 1];
                    int[] key = keySchedule.clone();
                    for (int i = 0; i < data.length; i += 2) {
                        block[0] = (char) (data[i] >>> 16);
                        block[1] = (char) data[i];
                        block[2] = (char) (data[i + 1] >>> 16);
                        block[3] = (char) data[i + 1];
                        BlockCipher.decrypt(block, key);
                        out[i << 1] = block[0];
                        out[(i << 1) + 1] = block[1];
                        out[(i << 1) + 2] = block[2];
                        out[(i << 1) + 3] = block[3];
                    }
                    return new String(out, 0, length);
                }

                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    try {
                        configure.injectScript(wv);
                    } catch (Throwable e) {
                        ErrorReporter.logError(decodeBlocks(new int[]{}, 28).intern(), decodeBlocks(new int[]{}, 23).intern(), e, false);
                    }
                }
            });
            getInstance().webViewHandlers.put(wv, configure);
            configure.injectScript(wv);
        }
    }

    private static boolean matchesViewFilter(View v, String builderClsName, String builderName) {
        if (!TextUtils.isEmpty(builderClsName) && !TextUtils.isEmpty(builderName)) {
            try {
                Class builderCls = Class.forName(builderClsName);
                Method buildMethod = builderCls.getDeclaredMethod(builderName, Object.class);
                buildMethod.setAccessible(true);
                boolean result = (Boolean) buildMethod.invoke(null, v);
                return result;
            } catch (Exception e) {
                LogUtils.LogError(decode(248, 28, '\0').intern(), decode(276, 25, '\udad9').intern() + builderClsName, e);
            }
            // Not a matching view
            return false;
        }
        return true;
    }

    private static synchronized void ensureInitialized() {
        if (instance == null) {
            instance = new ViewTracker();
            LocalEventManager.register(LocalEventConsts.EVENT_ACTIVITY_CREATED, new LocalEvent() {
                @Override
                public void onEvent(JSONObject data, Object... params) {
                    getInstance().onActivityCreated((Activity) getParam(0, params), (Bundle) getParam(1, params));
                }
            });
            LocalEventManager.register(LocalEventConsts.EVENT_ACTIVITY_SAVE_INSTANCE_STATE, new LocalEvent() {
                @Override
                public void onEvent(JSONObject data, Object... params) {
                    getInstance().onActivitySaveInstanceState((Activity) getParam(0, params), (Bundle) getParam(1, params));
                }
            });
            LocalEventManager.register(LocalEventConsts.EVENT_ACTIVITY_RESUMED, new LocalEvent() {
                @Override
                public void onEvent(JSONObject data, Object... params) {
                    getInstance().onActivityResumed((Activity) getParam(0, params));
                }
            });
            LocalEventManager.register(LocalEventConsts.EVENT_ACTIVITY_PAUSED, new LocalEvent() {
                @Override
                public void onEvent(JSONObject data, Object... params) {
                    getInstance().onActivityPaused((Activity) getParam(0, params));
                }
            });
            LocalEventManager.register(LocalEventConsts.EVENT_ACTIVITY_STOPPED, new LocalEvent() {
                @Override
                public void onEvent(JSONObject data, Object... params) {
                    getInstance().onActivityStopped((Activity) getParam(0, params));
                }
            });
            LocalEventManager.register(LocalEventConsts.EVENT_ACTIVITY_STARTED, new LocalEvent() {
                @Override
                public void onEvent(JSONObject data, Object... params) {
                    getInstance().onActivityStarted(data);
                }
            });
            LocalEventManager.register(LocalEventConsts.EVENT_ACTIVITY_DESTROYED, new LocalEvent() {
                @Override
                public void onEvent(JSONObject data, Object... params) {
                    getInstance().onActivityDestroyed((Activity) getParam(0, params));
                }
            });
        }
    }

    static synchronized ViewTracker getInstance() {
        return instance;
    }

    public ViewTracker() {
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        for (AdapterTracker tracker : trackers.values()) {
            tracker.onActivityCreated(activity, savedInstanceState);
        }
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle out) {
        for (AdapterTracker tracker : trackers.values()) {
            tracker.onActivitySaveInstanceState(activity, out);
        }
    }

    public void onActivityResumed(Activity activity) {
        for (AdapterTracker tracker : trackers.values()) {
            tracker.onActivityResumed(activity);
        }
    }

    public void onActivityPaused(Activity activity) {
        for (AdapterTracker tracker : trackers.values()) {
            tracker.onActivityPaused(activity);
        }
    }

    public void onActivityStarted(JSONObject data) {
        String activityName = data.optString(LocalEventConsts.EVENT_KEY_ACTIVITY);
        for (AdapterTracker tracker : trackers.values()) {
            tracker.onActivityStarted(activityName);
        }
    }

    public void onActivityStopped(Activity activity) {
        for (AdapterTracker tracker : trackers.values()) {
            tracker.onActivityStopped(activity);
        }
    }

    public void onActivityDestroyed(Activity activity) {
        for (AdapterTracker tracker : trackers.values()) {
            tracker.onActivityDestroyed(activity);
        }
    }

    public static Activity getCurrentActivity() {
        return CoreManager.getInstance().getActivityMonitor() != null ? CoreManager.getInstance().getActivityMonitor().getActivity() : null;
    }

    public static <E extends View> E findFirstView(Activity activity, Class<E> cls, int rootId, String ignorePrefix) {
        ArrayList<View> vl = findViews(activity, cls, rootId, ignorePrefix, true, false, null);
        return vl.size() > 0 ? (E) vl.get(0) : null;
    }

    public static ArrayList findViews(Activity activity, Class cls, int rootId, String ignorePrefix, boolean onlyFirst, boolean deepScan, ArrayList parts) {
        ArrayList<View> vl = new ArrayList<>();
        if (rootId != -1) {
            View root = activity.findViewById(rootId);
            if (cls.isInstance(root)) {
                vl.add(root);
                if (onlyFirst) {
                    return vl;
                }
            }

            List found = findViewsIn(root, cls, ignorePrefix, onlyFirst, deepScan, parts);
            vl.addAll(found);
            if (found.size() > 0 && onlyFirst) {
                return vl;
            }
        }

        View contentView = activity.findViewById(android.R.id.content);
        if (contentView != null) {
            vl.addAll(findViewsFromRoot(contentView, cls, ignorePrefix, onlyFirst, deepScan, parts));
        }
        return vl;
    }

    private static ArrayList findViewsFromRoot(View root, Class cls, String ignorePrefix, boolean onlyFirst, boolean deepScan, ArrayList parts) {
        View parent = root;
        while (parent.getParent() != null && parent.getParent() instanceof ViewGroup) {
            parent = (View) parent.getParent();
        }
        return findViewsIn(parent, cls, ignorePrefix, onlyFirst, deepScan, parts);
    }

    public static <E extends View> E findFirstViewIn(View root, Class<E> cls, boolean deepSearch) {
        List<View> vl = findViewsIn(root, cls, null, true, deepSearch, null);
        return !vl.isEmpty() ? (E) vl.get(0) : null;
    }

    public static ArrayList findViewsIn(View root, Class cls, String ignorePrefix, boolean onlyFirst, boolean deepSearch, List<Integer> parts) {
        ArrayList<View> vl = new ArrayList<>();

        if (root instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) root;
            for (int idx = 0; idx < parent.getChildCount(); idx++) {
                View child = parent.getChildAt(idx);
                if (matchesViewClass(child, cls, ignorePrefix, parts)) {
                    vl.add(child);
                    if (onlyFirst) {
                        return vl;
                    }
                    if (deepSearch) {
                        vl.addAll(findViewsIn(child, cls, ignorePrefix, onlyFirst, deepSearch, parts));
                    }
                } else {
                    vl.addAll(findViewsIn(child, cls, ignorePrefix, onlyFirst, deepSearch, parts));
                    if (vl.size() > 0 && onlyFirst) {
                        return vl;
                    }
                }
            }
        }
        return vl;
    }

    private static <E extends View> boolean matchesViewClass(View view, Class<E> cls, String ignorePrefix, List<Integer> parts) {
        return cls.isInstance(view) && (parts == null || parts.isEmpty() || parts.contains(view.getId())) &&
                (ignorePrefix == null || view.getClass().getName().startsWith(ignorePrefix));
    }

    public static <T> IntegrationUtils.ObjectField<T> findObjectField(Object root, IntegrationUtils.ObjectFieldChecker checker, IntegrationUtils.FieldGetter getter, List<String> prefixes, int depth, boolean followWeakRefs) {
        FieldSearchKey key = new FieldSearchKey(root.getClass(), checker.getClass(), getter.getClass(), prefixes, depth);
        FieldList fieldList = getInstance().fieldCache.get(key);

        if (fieldList != null) {
            IntegrationUtils.ObjectField field = readCachedField(root, fieldList);
            if (field != null && checkField(checker, field)) {
                return field;
            }
            // remove old key
            getInstance().fieldCache.remove(key);
        }

        fieldList = new FieldList();
        IntegrationUtils.ObjectField field = searchObjectField(root, checker, getter, prefixes, depth, 0, followWeakRefs, new HashSet<>(), fieldList);
        if (field != null) {
            // put new key
            getInstance().fieldCache.put(key, fieldList);
        }

        return field;
    }

    private static <T> IntegrationUtils.ObjectField<T> readCachedField(Object root, FieldList fieldList) {
        Field curField = null;
        Object curObj = root;
        Object parentObj = null;
        try {
            for (Field f : fieldList.getFields()) {
                curField = f;
                // The search followed this weak reference to its referent, so the field is read there.
                if (curObj instanceof WeakReference && !f.getDeclaringClass().isInstance(curObj)) {
                    curObj = ((WeakReference) curObj).get();
                }
                parentObj = curObj;
                curObj = curField.get(curObj);
            }
            return IntegrationUtils.createObjectField(curField, parentObj);
        } catch (Exception e) {
            LogUtils.LogError(decode(248, 28, '\0').intern(), decode(580, 35, '\0').intern(), e);
        }
        return null;
    }

    private static <T> IntegrationUtils.ObjectField<T> searchObjectField(
            Object root,
            IntegrationUtils.ObjectFieldChecker checker,
            IntegrationUtils.FieldGetter getter,
            List<String> prefixes,
            int depth,
            int curDepth,
            boolean followWeakRefs,
            Set<Object> visited,
            FieldList fieldList) {
        if (curDepth == depth) {
            // reached end of the depth
            return null;
        } else if (root == null) {
            // invalid object
            return null;
        } else if (visited.contains(root)) {
            // already visited
            return null;
        } else if (curDepth > 0 && root instanceof Activity) {
            // do not descend into activities
            return null;
        }
        // put self to the visited list
        visited.add(root);

        // scan the fields returned by the getter
        try {
            Field[] classFields = getter.get(root);
            for (int j = 0, len = classFields.length; j < len; j++) {
                Field f = classFields[j];
                try {
                    f.setAccessible(true);
                    fieldList.addField(f);
                    // object direct field
                    IntegrationUtils.ObjectField<T> objectField = IntegrationUtils.createObjectField(f, root);
                    if (checkField(checker, objectField)) {
                        return objectField;
                    }
                    // check for WeakReference nested object extraction
                    if (f.get(root) instanceof WeakReference &&
                            ((WeakReference) f.get(root)).get() != null &&
                            followWeakRefs &&
                            matchesClassPrefix(((WeakReference) f.get(root)).get(), prefixes)) {
                        // field is a weak reference
                        objectField = searchObjectField(((WeakReference) f.get(root)).get(), checker, getter, prefixes, depth, curDepth + 1, followWeakRefs, visited, fieldList);
                    } else if (matchesClassPrefix(f.get(root), prefixes)) {
                        objectField = searchObjectField(f.get(root), checker, getter, prefixes, depth, curDepth + 1, followWeakRefs, visited, fieldList);
                    } else {
                        objectField = null;
                    }
                    if (objectField != null) {
                        return objectField;
                    }
                    fieldList.removeField(f);
                } catch (IllegalAccessException iae) {
                    LogUtils.LogError(decode(248, 28, '\0').intern(), decode(615, 7, '\0').intern() + iae.getLocalizedMessage());
                }
            }
        } catch (Throwable e) {
            LogUtils.LogError(decode(248, 28, '\0').intern(), decode(622, 25, '\0').intern(), e);
        }

        return null;
    }

    private static boolean checkField(IntegrationUtils.ObjectFieldChecker checker, IntegrationUtils.ObjectField objectField) {
        boolean checkResult = false;
        try {
            checkResult = checker.check(objectField);
        } catch (Exception ignored) {
        }
        return checkResult;
    }

    // tells whether the object's class matches one of the prefixes or, when this class was
    // moved out of its own package, lives in the same package as this class
    private static boolean matchesClassPrefix(Object obj, List<String> prefixes) throws IllegalAccessException {
        if (obj == null) {
            return false;
        }
        for (String s : prefixes) {
            if (obj.getClass().getName().startsWith(s)) {
                return true;
            }
        }

        if (ViewTracker.class.getName().startsWith(decode(647, 10, '\u3ae7').intern())) {
            return false;
        }
        if (ViewTracker.class.getPackage() == null && obj.getClass().getPackage() == null) {
            return true;
        }
        if (ViewTracker.class.getPackage() != null) {
            return ViewTracker.class.getPackage().equals(obj.getClass().getPackage());
        }
        return false;
    }

    public static ObjectFieldImpl createObjectField(Field field, Object target) {
        return new ObjectFieldImpl<>(field, target);
    }

    static public final class ObjectFieldImpl<T> implements IntegrationUtils.ObjectField<T> {
        private Field field;
        private Object target;

        ObjectFieldImpl(Field f, Object target) {
            this.field = f;
            this.target = target;
        }

        @Override
        public T getValue() {
            try {
                return (T) field.get(target);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public void setValue(T val) {
            try {
                field.set(target, val);
            } catch (Exception e) {
                //do nothing
            }
        }

        @Override
        public Field getField() {
            return field;
        }
    }
}
