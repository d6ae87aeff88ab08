/*
 * Holds the arguments of one showLocalNotification call so LocalNotificator can queue it and
 * replay it later through flushNotifications.
 */
package org.torbezo.nanopushnotifications;

public class NotificationData {

    public String message;
    public int interval;
    public int tag;
    public String action;
    public String title;
    public String largeIcon;
    public String smallIcon;
    public String lollipopIcon;

    /**
     * Parameter order mirrors showLocalNotification; lollipopIcon receives its lollipopSmallIcon
     * argument.
     */
    public NotificationData(String aMessage, int aInterval, int aTag, String aAction, String aTitle,
                            String aLargeIcon, String aSmallIcon, String aLollipopIcon) {
        message = aMessage;
        interval = aInterval;
        tag = aTag;
        action = aAction;
        title = aTitle;

        largeIcon = aLargeIcon;
        smallIcon = aSmallIcon;
        lollipopIcon = aLollipopIcon;
    }
}
