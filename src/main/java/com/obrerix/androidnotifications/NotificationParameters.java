package com.obrerix.androidnotifications;

/**
 * The parameters of one scheduled notification, as Controller sets them and Storage keeps them.
 */
public class NotificationParameters {
    public int Id;
    public long TriggerAtMillis;
    public boolean Repeat;
    public long RepeatIntervalMs;
    public String Title;
    public String Message;
    public String Ticker;
    public boolean Sound;
    public boolean Vibrate;
    public long[] Vibration;
    public boolean Light;
    public int LightOnMs;
    public int LightOffMs;
    public int LightColor;
    public String LargeIcon;
    public String SmallIcon;
    public int SmallIconColor;
    public int ExecuteMode;
    public String CallbackData;
    public String UnityClass;
}
