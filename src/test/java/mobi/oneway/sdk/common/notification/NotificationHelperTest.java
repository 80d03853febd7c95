/*
 * Checks under Robolectric that NotificationHelper.createBuilder gives a low-priority notification
 * on a registered low-importance channel, and that with SDK_INT forced to 25 it sets and registers
 * no channel.
 */
package mobi.oneway.sdk.common.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void builderPostsOnALowImportanceChannelNamedAfterTheName() {
        Notification notification = NotificationHelper.createBuilder(context, "Downloads").build();
        manager.notify(1, notification);

        // The expected id is rebuilt the way the channel is named, "owc_" plus the name's String
        // hash, so a change to that scheme fails this check.
        String channelId = "owc_" + "Downloads".hashCode();
        assertEquals(channelId, shadowOf(manager).getNotification(1).getChannelId());
        // getNotificationChannel gives null for an id that was never registered, so this line also
        // fails if createBuilder did not register the channel.
        assertEquals(NotificationManager.IMPORTANCE_LOW, manager.getNotificationChannel(channelId).getImportance());
        assertEquals(Notification.PRIORITY_LOW, notification.priority);
    }

    @Test
    public void belowApi26TheBuilderHasNoChannel() {
        // Reflection overwrites the static SDK level so the pre-channel branch of createBuilder
        // runs.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        Notification notification = NotificationHelper.createBuilder(context, "Updates").build();
        assertNull(notification.getChannelId());
        assertEquals(0, manager.getNotificationChannels().size());
    }
}
