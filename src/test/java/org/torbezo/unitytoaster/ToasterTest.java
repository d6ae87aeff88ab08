/*
 * Checks Toaster's static calls on a launched NanoActivity: a new toast cancels the previous one,
 * IsToastShown is false and logs why when the message differs from the latest, and
 * CanToastsBeShown follows whether notifications are enabled.
 */
package org.torbezo.unitytoaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.Toast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.torbezo.AppStart;
import org.torbezo.NanoActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToasterTest {
    private NanoActivity activity;

    @Before
    public void launch() throws Exception {
        activity = AppStart.launch();
    }

    @Test
    public void showToastShowsTheMessageAndCancelsThePreviousToast() {
        Toaster.ShowToast("City saved", Toast.LENGTH_SHORT);
        // Kept so the test can check that showing the second toast cancels this one.
        Toast first = ShadowToast.getLatestToast();

        Toaster.ShowToast("New building", Toast.LENGTH_LONG);

        assertEquals("New building", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(first).isCancelled());
        assertFalse(shadowOf(ShadowToast.getLatestToast()).isCancelled());
    }

    @Test
    public void isToastShownWithAnotherMessageThanTheLatestIsFalse() {
        Toaster.ShowToast("City saved", Toast.LENGTH_SHORT);

        assertFalse(Toaster.IsToastShown("New building"));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("NanoToaster");
        // The reason is read from the last log line under Toaster's tag, which must match exactly.
        assertEquals("IsToasterShown: false [ Message changed ]", logs.get(logs.size() - 1).msg);
    }

    @Test
    public void canToastsBeShownFollowsTheNotificationSetting() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow's enabled flag is switched both ways, so the result must follow it each time.
        shadowOf(manager).setNotificationsEnabled(false);
        assertFalse(Toaster.CanToastsBeShown());
        shadowOf(manager).setNotificationsEnabled(true);
        assertTrue(Toaster.CanToastsBeShown());
    }
}
