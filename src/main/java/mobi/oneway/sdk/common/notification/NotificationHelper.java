/*
 * Builds low-priority notification builders with the platform default icon, registering a channel
 * per name on API 26 and later. setContext must run first because channel creation fetches the
 * notification service through the inherited helpers. A cached reflection check decides whether
 * the support library builder can accept a channel id.
 */
package mobi.oneway.sdk.common.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

public class NotificationHelper extends BaseUtils {
    /**
     * Null until the first reflection check, then holds its result for the rest of the process.
     */
    private static Boolean channelIdAvailable = null;

    public static NotificationCompat.Builder createBuilder(Context context, String name) {
        setContext(context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setAutoCancel(false)
                .setPriority(NotificationCompat.PRIORITY_LOW);


        if (Build.VERSION.SDK_INT < 26) {
            return builder;
        }

        String channelId = createChannel(name);
        if (!TextUtils.isEmpty(channelId) && isChannelIdSupported()) {
            return builder.setChannelId(channelId);
        }

        // Without a usable channel, only apps targeting below API 26 still get a builder; others
        // get null, so callers must handle null.
        if (VersionUtils.getTargetSdkVersion(getContext()) < 26) {
            return builder;
        }

        // Apps targeting API 26+ cannot post notifications without a channel
        return null;
    }

    private static String createChannel(String name) {
        // Equal names give equal ids, e.g. "a" gives "owc_97", so repeated calls reuse one channel
        // id.
        String channelId = "owc_" + name.hashCode();
        NotificationChannel notificationChannel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_LOW);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return null;
        }
        notificationManager.createNotificationChannel(notificationChannel);
        return channelId;
    }

    private static boolean isChannelIdSupported() {
        if (channelIdAvailable != null) {
            return channelIdAvailable;
        } else {
            try {
                // getDeclaredMethod throws when the method is absent, so a lookup that returns
                // always yields true.
                return channelIdAvailable = NotificationCompat.Builder.class.getDeclaredMethod("setChannelId", String.class) != null;
            } catch (Throwable throwable) {
                Logger.warn("NoSuchMethod: NotificationCompat.Build.setChannelId(), please update your appcompat-v7 library.");
                return channelIdAvailable = false;
            }
        }
    }
}
