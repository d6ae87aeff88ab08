/*
 * Persists notification parameters with Gson as a JSON object that maps decimal id strings to
 * parameter objects. The file lives under the app's external files "Temp" directory. A static map
 * mirrors the file: reads load it only while it is null, AddNotification always reloads it from
 * the file first, and every change rewrites the whole file. Controller and RebootManager rely on
 * it to carry parameters from scheduling to the moment the alarm fires.
 */
package com.obrerix.androidnotifications;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Storage {
    public static final String TAG = "NAN-Storage";
    public static final String NOTIFICATIONS_FILE = "local_notificiation_cache.tmp";
    public static final String OUTPUT_DIR = "Temp";

    /**
     * The map stays null until the first load, and its keys are ids written with Integer.toString,
     * such as "42" or "-3".
     */
    public static HashMap<String, NotificationParameters> sNotificationCache = null;

    public static void AddNotification(Context context, NotificationParameters params) {
        Log.d(TAG, "AddNotification: " + params.toString());

        // Reloading here makes the file, not the in-memory copy, the base for the new entry.
        sNotificationCache = LoadCache(context);

        sNotificationCache.put(Integer.toString(params.Id), params);

        CommitCacheChanges(context);
    }

    public static List<Integer> GetNotificationIds(Context context) {
        Log.d(TAG, "GetNotificationIds");

        if (sNotificationCache == null) {
            sNotificationCache = LoadCache(context);
        }

        // The list is new on each call and follows HashMap order, which is not by id or by
        // insertion.
        List<Integer> notifications = new LinkedList<Integer>();
        for (Map.Entry<String, NotificationParameters> entry : sNotificationCache.entrySet()) {
            // Reverses the Integer.toString used when storing, so key "-3" gives -3.
            Integer id = Integer.parseInt(entry.getKey());
            notifications.add(id);
        }

        return notifications;
    }

    public static NotificationParameters GetNotification(Context context, int notificationId) {
        if (sNotificationCache == null) {
            sNotificationCache = LoadCache(context);
        }

        NotificationParameters params = null;
        String key = Integer.toString(notificationId);
        if (!sNotificationCache.containsKey(key)) {
            Log.d(TAG, "GetNotification(" + notificationId + "): null");
        } else {
            params = sNotificationCache.get(key);
            Log.d(TAG, "GetNotification(" + notificationId + "): " + params.toString());
        }

        return params;
    }

    public static void RemoveNotification(Context context, int notificationId) {
        Log.d(TAG, "RemoveNotification(" + notificationId + ")");

        if (sNotificationCache == null) {
            sNotificationCache = LoadCache(context);
        }

        String key = Integer.toString(notificationId);
        // The file is rewritten only when an entry was actually removed. An unknown id changes
        // nothing.
        if (sNotificationCache.containsKey(key)) {
            sNotificationCache.remove(key);

            CommitCacheChanges(context);
        }
    }

    private static void CommitCacheChanges(Context context) {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();

        String output = gson.toJson(sNotificationCache);

        Log.d(TAG, "Committing changes... ");
        Log.d(TAG, "Entries in file: " + sNotificationCache.size());

        // Commit and load resolve the same directory and file name, so what is written here is
        // what LoadCache reads.
        String directory = context.getExternalFilesDir(OUTPUT_DIR).getAbsolutePath();

        File projectDir = new File(directory);
        if (!projectDir.exists()) {
            projectDir.mkdirs();

            Log.d(TAG, "Output directory '" + directory + "' doesn't exist. Creating...");
        }

        File file = new File(directory, NOTIFICATIONS_FILE);

        Log.d(TAG, "Output file: '" + file.getAbsolutePath() + "'");

        try {
            // FileWriter truncates the file and writes the whole map again. An IOException is only
            // printed, and the in-memory map keeps the change.
            FileWriter writer = new FileWriter(file);
            writer.append(output);
            writer.flush();
            writer.close();

            Log.d(TAG, "Writing...");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static HashMap<String, NotificationParameters> LoadCache(Context context) {
        String directory = context.getExternalFilesDir(OUTPUT_DIR).getAbsolutePath();
        File file = new File(directory, NOTIFICATIONS_FILE);

        Log.d(TAG, "Loading cache from: '" + file.getAbsolutePath() + "'...");

        // If file doesn't exist, return empty map.
        if (!file.exists()) {
            Log.d(TAG, "File doesn't exist.");
            return new HashMap<String, NotificationParameters>();
        }

        // If reading fails, text stays null. Gson returns null for null input, so this also ends
        // in the empty-map branch below.
        String text = null;
        try {
            BufferedReader reader = new BufferedReader(new FileReader (file));
            String         line = null;
            StringBuilder  stringBuilder = new StringBuilder();
            String         ls = System.getProperty("line.separator");

            // readLine strips line ends, and they are added back here. JSON parsing ignores this
            // whitespace either way.
            while( ( line = reader.readLine() ) != null ) {
                stringBuilder.append(line);
                stringBuilder.append(ls);
            }
            reader.close();

            text = stringBuilder.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Gson gson = new Gson();
        // The TypeToken keeps the generic value type, so Gson builds NotificationParameters
        // objects instead of plain maps.
        Type type = new TypeToken<HashMap<String, NotificationParameters>>(){}.getType();
        HashMap<String, NotificationParameters> data = gson.fromJson(text, type);
        // An empty file, as an interrupted write leaves it, parses to null: it holds no entries.
        if (data == null) {
            data = new HashMap<String, NotificationParameters>();
        }

        Log.d(TAG, "Deserialized list contains " + data.size() + " entries.");

        return data;
    }
}
