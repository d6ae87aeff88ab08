package com.dralatec.traceback.attribution;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LogUtils;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ActivityTracker {


    private static long decodeKey = -1787208577359088565L;
    private static int indexA = 0;
    private static int indexB = 1;

    private static String decodeString(String param) {
        char[] chars = param.toCharArray();
        char key = chars[0];
        char[] result = new char[chars.length - 1];

        for(int index = 1; index < chars.length; ++index) {
            int counter = indexA + 17;
            indexB = counter % 128;
            result[index - 1] = (char)((int)(chars[index] ^ index * key ^ decodeKey));
        }

        return new String(result);
    }

    private static ActivityTracker instance = null;
    public static ActivityTracker getInstance(Application app, Activity currentActivity) {
        if (instance == null) {
            int counter = indexB + 83;
            indexA = counter % 128;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                instance = new ProcessActivityTracker();
                LogUtils.LogDebug(decodeString("").intern(), decodeString("").intern());
            }
            else {
                instance = new LifecycleActivityTracker(app, currentActivity);
            }
        }

        return instance;
    }

    boolean changingConfigurations = false;

    public abstract void unregister();

    public abstract Activity getActivity();

    public abstract boolean isInForeground();

    @TargetApi(14)
    static final class LifecycleActivityTracker extends ActivityTracker implements Application.ActivityLifecycleCallbacks {
        private static long decodeKey2 = -2486464323769153480L;
        private static char[] decodeTable = {};

        private static String decodeChars(int param, int param2, char key) {
            char[] buffer = new char[param2];

            for(int index = 0; index < param2; ++index) {
                buffer[index] = (char)((int)(decodeTable[param + index] ^ (long)index * decodeKey2 ^ key));
            }

            return new String(buffer);
        }



        private WeakReference<Application> application;
        private WeakReference<Activity> currentActivity;
        private WeakHashMap startedActivities = new WeakHashMap();

        public LifecycleActivityTracker(Application application, Activity currentActivity) {
            this.application = new WeakReference(application);
            if (currentActivity != null) {
                this.currentActivity = new WeakReference(currentActivity);
                synchronized(this) {
                    this.startedActivities.put(currentActivity, true);
                }
            }

            application.registerActivityLifecycleCallbacks(this);

        }

        @Override
        public final Activity getActivity() {
            return this.currentActivity != null ? this.currentActivity.get() : null;
        }

        @Override
        public final synchronized boolean isInForeground() {
            return this.startedActivities.size() > 0;
        }

        @Override
        public final void unregister() {
            if (this.application != null) {
                Application app = this.application.get();
                if (app != null) {
                    app.unregisterActivityLifecycleCallbacks(this);
                }
            }

        }

        private static void broadcastEvent(Activity activity, String event) {
            broadcastLifecycleEvent(activity, event, (Bundle)null);
        }

        private static void broadcastLifecycleEvent(Activity activity, String event, Bundle savedData) {


            LogUtils.LogDebug(decodeChars(0, 17, '\uffa2').intern(), decodeChars(17, 23, '\u8897').intern() + event + decodeChars(40, 5, '\u0000').intern() + activity);

            try {
                Intent intent = (new Intent(event)).putExtra(LocalEventConsts.EVENT_KEY_USER_INFO, (new JSONObject()).put(LocalEventConsts.EVENT_KEY_ACTIVITY, activity.getClass().getName()).toString()).putExtra(LocalEventConsts.EVENT_KEY_OBJECT_UUID + "", DeviceUtils.registerObject(activity, event));
                if (savedData != null) {
                    intent = intent.putExtra(LocalEventConsts.EVENT_KEY_OBJECT_UUID + "1", DeviceUtils.registerObject(savedData, event));
                }

                BroadcastHelper.getInstance(activity.getApplicationContext()).send(intent);
            } catch (JSONException e) {
                LogUtils.LogError(decodeChars(0, 17, '\uffa2').intern(), decodeChars(45, 21, '\ucf64').intern() + e.getLocalizedMessage());
            }

        }

        @Override
        public final void onActivityResumed(Activity activity) {
            this.currentActivity = new WeakReference(activity);
            broadcastEvent(activity, LocalEventConsts.EVENT_ACTIVITY_RESUMED);
        }

        @Override
        public final void onActivityPaused(Activity activity) {
            broadcastLifecycleEvent(activity, LocalEventConsts.EVENT_ACTIVITY_PAUSED, (Bundle)null);
        }

        @Override
        public final void onActivityCreated(Activity activity, Bundle savedData) {
            synchronized(ActivityTracker.class) {
                if (this.currentActivity == null) {
                    this.currentActivity = new WeakReference(activity);
                    ActivityTracker.class.notifyAll();
                }
            }

            broadcastLifecycleEvent(activity, LocalEventConsts.EVENT_ACTIVITY_CREATED, savedData);
        }

        @Override
        public final void onActivityStarted(Activity activity) {
            if (this.currentActivity == null) {
                this.currentActivity = new WeakReference(activity);
            }

            synchronized(this) {
                this.startedActivities.put(activity, true);
            }

            broadcastEvent(activity, LocalEventConsts.EVENT_ACTIVITY_STARTED);
            if (!activity.getLocalClassName().equals(decodeChars(66, 43, '\uc2e1').intern())) {
                synchronized(this) {
                    if (this.startedActivities.size() == 1 && !this.changingConfigurations) {
                        BroadcastHelper.getInstance(activity.getApplicationContext()).send(new Intent(LocalEventConsts.EVENT_APP_TO_FOREGROUND));
                        LogUtils.LogDebug(decodeChars(0, 17, '\uffa2').intern(), decodeChars(109, 17, '\ue0f9').intern());
                    } else {
                        LogUtils.LogDebug(decodeChars(0, 17, '\uffa2').intern(), decodeChars(126, 16, '\u93e2').intern());
                    }
                }
            }

        }

        @Override
        public final void onActivityStopped(Activity activity) {
            broadcastLifecycleEvent(activity, LocalEventConsts.EVENT_ACTIVITY_STOPPED, (Bundle)null);
            this.changingConfigurations = activity.isChangingConfigurations();
            int remainingCount = -1;
            synchronized(this) {
                if (this.startedActivities.remove(activity) != null && !activity.getLocalClassName().equals(decodeChars(66, 43, '\uc2e1').intern())) {
                    remainingCount = this.startedActivities.size();
                }
            }

            if (remainingCount >= 0) {
                if (remainingCount == 0 && !this.changingConfigurations) {
                    BroadcastHelper.getInstance(activity.getApplicationContext()).send(new Intent(LocalEventConsts.EVENT_APP_TO_BACKGROUND));
                    AnalyticsHub.getInstance().handleAppBackground();
                    LogUtils.LogDebug(decodeChars(0, 17, '\uffa2').intern(), decodeChars(142, 17, '\uecf5').intern());
                } else {
                    LogUtils.LogDebug(decodeChars(0, 17, '\uffa2').intern(), decodeChars(126, 16, '\u93e2').intern());
                }
            }

        }

        @Override
        public final void onActivitySaveInstanceState(Activity activity, Bundle savedData) {
            broadcastLifecycleEvent(activity, LocalEventConsts.EVENT_ACTIVITY_SAVE_INSTANCE_STATE, savedData);
        }

        @Override
        public final void onActivityDestroyed(Activity activity) {
            broadcastLifecycleEvent(activity, LocalEventConsts.EVENT_ACTIVITY_DESTROYED, (Bundle)null);
        }
    }

    static final class ProcessActivityTracker extends ActivityTracker {


        private static int offset = 141;
        private static int counterA = 0;
        private static int counterB = 1;

        @Override
        public final boolean isInForeground() {
            Context context = AnalyticsHub.getInstance().getContext();
            int counter = counterB + 125;
            counterA = counter % 128;

            // Decode the system service name
            char[] keyEncoded = "".toCharArray();
            char[] keyDecoded = new char[8];

            for (int charIndex = 0; charIndex < 8; ++charIndex) {
                keyDecoded[charIndex] = (char)(keyEncoded[charIndex] + 250);
                keyDecoded[charIndex] -= offset;
            }

            counter = counterA + 63;
            counterB = counter % 128;
            char[] keyCopy = new char[8];
            System.arraycopy(keyDecoded, 0, keyCopy, 0, 8);
            System.arraycopy(keyCopy, 0, keyDecoded, 6, 2);
            System.arraycopy(keyCopy, 2, keyDecoded, 0, 6);

            List<ActivityManager.RunningAppProcessInfo> runningProcesses = ((ActivityManager) context.getSystemService(new String(keyDecoded).intern())).getRunningAppProcesses();

            if (runningProcesses == null) {
                return false;
            }

            String packageName = AnalyticsHub.getInstance().getContext().getPackageName();
            Iterator<ActivityManager.RunningAppProcessInfo> runningProcessIterator = runningProcesses.iterator();

            while (runningProcessIterator.hasNext()) {
                counter = counterA + 65;
                counterB = counter % 128;
                ActivityManager.RunningAppProcessInfo processInfo = runningProcessIterator.next();
                if (processInfo.importance != 100) {
                    continue;
                }

                if (processInfo.processName.equals(packageName)) {
                    counter = counterA + 93;
                    counterB = counter % 128;
                    return true;
                }
            }

            return false;
        }

        @Override
        public final void unregister() {
        }

        @Override
        public final Activity getActivity() {
            return null;
        }
    }
}
