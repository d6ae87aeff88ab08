/*
 * Reads View objects, by reflection, from a field of an object that a static method returns, and
 * hands them back as a List. getVisibleViews resolves the class and calls its no-argument static
 * method once, keeping both in static fields. It then passes them to readViews, which looks the
 * field up once and turns its value into a list. The class, method and field names come from
 * decodeString at run time. Any failure is logged and yields an empty list, as does an SDK level
 * below Ice Cream Sandwich.
 */
package com.dralatec.traceback.attribution;

import android.os.Build;
import android.view.View;

import com.dralatec.traceback.LogUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WindowViewTracker {
    /**
     * Source characters for decodeString, which copies a slice of them for each string it builds.
     */
    private static char[] keyChars = {

    };

    /**
     * These three caches are static, so getVisibleViews and readViews share them and fill them at
     * most once per process unless a lookup fails first.
     */
    private static Class targetClass = null;
    private static Field viewsField;
    private static Object target;

    public interface ViewListener {
        void onViewAdded(View view);
        void onViewRemoved(View view);
    }

    private static WindowViewTracker instance = null;

    /**
     * Lazily builds the single instance; every call takes the class lock, including after the
     * instance exists.
     */
    public static WindowViewTracker getInstance() {
        synchronized (WindowViewTracker.class)
        {
            if (instance == null)
            {
                instance = new WindowViewTracker();
            }
        }
        return instance;
    }

    private WindowViewTracker() {
    }

    ArrayList views = new ArrayList();
    ArrayList listeners = new ArrayList();

    static List<View> getVisibleViews() {
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            {
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
                {
                    // Resolves again only while either cache is empty, so an invoke that throws
                    // leaves target null and the next call retries.
                    if((targetClass == null) || (target == null))
                    {
                        targetClass = Class.forName(decodeString(true, new int[] {}, "").intern());
                        target = targetClass.getMethod(decodeString(false, new int[] {}, "").intern()).invoke(null);
                    }
                    return readViews(targetClass, target);
                }
                else
                {
                    if((targetClass == null) || (target == null))
                    {
                        targetClass = Class.forName(decodeString(true, new int[] {}, "").intern());
                        target = targetClass.getMethod(decodeString(false, new int[] {}, "").intern()).invoke(null);
                    }
                    return readViews(targetClass, target);
                }
            }

        } catch (Throwable t) {
            // Any Throwable from the lookups, including ones that decodeString rethrows, ends
            // here: the exception's message is appended to the logged text and the empty list
            // below is returned.
            LogUtils.LogDebug(decodeString(true, new int[] {}, "").intern(), decodeString(true, new int[] {}, "").intern() + t.getLocalizedMessage());
        }
        return new ArrayList();
    }

    private static List<View> readViews(Class windowManagerClass, Object target) throws Exception {
        // The field is looked up only on the first call; later calls reuse it whatever class is
        // passed in.
        if(viewsField == null)
        {
            viewsField = windowManagerClass.getDeclaredField(decodeString(false, new int[] {}, "").intern());
            viewsField.setAccessible(true);
        }

        Object returnedObj = viewsField.get(target);
        List views;
        // A List value is returned as that same object and a View[] is wrapped by Arrays.asList
        // into a fixed-size list backed by the array; null or any other type gives a new empty
        // list.
        if(returnedObj instanceof List)
        {
            views = (List)viewsField.get(target);
        }
        else if(returnedObj instanceof View[])
        {
            views = Arrays.asList((View[])viewsField.get(target));
        }
        else
        {
            views = new ArrayList();
        }
        return views;
    }

    private static int index = 0;
    private static int sequence = 1;

    /**
     * Builds a string from ia[1] characters of keyChars starting at ia[0], doubling each and
     * subtracting the previous result, then rotating, optionally reversing and shifting down. With
     * slice {3, 5} and no byte equal to 1, res is {6, 10-6=4}.
     */
    private static String decodeString(boolean z, int[] ia, String s)
    {
        try
        {
            byte[] bytes = (byte[])s.getBytes("");
            int idx = ia[0];
            int len = ia[1];
            int add = ia[2];
            int rot;
            char[] decoded = new char[len];
            char[] tmp = keyChars;
            char[] res = new char[len];
            System.arraycopy(tmp, idx, decoded, 0, len);

            switch(bytes != null ? 1 : 0)
            {
                case 1:

                    res = new char[len];


                    char prevByte = (char)0;


                    for(int itr = 0; itr < len; itr++)


                    {



                        // A byte of s equal to 1 at this position adds one to that character
                        // before the previous result is subtracted.
                        switch(bytes[itr] == (byte)1 ? 34 : 3)
                        {
                            case 34:
                                index = (sequence + 117) % 128;
                                res[itr] = (char) (((decoded[itr] << 1) + 1) - prevByte);
                                break;

                            default:
                                res[itr] = (char)((decoded[itr] << 1) - prevByte);
                                break;
                        }




                        prevByte = res[itr];


                    }



                    break;
                default:
                    res = decoded;
                    break;
            }

            // Rotates left by ia[3]: for len 2, rot 1, {6, 4} becomes {4, 6}.
            switch(ia[3] > 0 ? 1 : 0)
            {
                case 1:
                    rot = ia[3];
                    tmp = new char[len];
                    System.arraycopy(res, 0, tmp, 0, len);
                    System.arraycopy(tmp, 0, res, len - rot, rot);
                    System.arraycopy(tmp, rot, res, 0, len - rot);
                    break;

                default:
                    break;
            }

            // When z is set the characters are reversed, so {4, 6} becomes {6, 4}.
            switch(z ? 1 : 0)
            {
                case 1:
                    char[] data = new char[len];
                    for(int y = 0; y < len; y++)
                    {
                        sequence = (index + 13) % 128;
                        data[y] = res[len - y - 1];
                    }
                    res = data;
                    break;
                default:
                    break;
            }

            // Finally each character is lowered by ia[2] when it is positive.
            switch(ia[2] > 0 ? 1 : 0)
            {
                case 1:
                    for(int n = 0; n < len; n++)
                    {
                        res[n] = (char)(res[n] - ia[2]);
                    }
                    break;

                default:
                    break;
            }

            return new String(res);
        }
        catch(Throwable t)
        {                              throw sneakyThrow(t);        }
    }

    /**
     * Rethrows any Throwable, checked ones included, without declaring it; the caller's throw
     * never completes normally.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T
    {
        throw (T)t;
    }


}
