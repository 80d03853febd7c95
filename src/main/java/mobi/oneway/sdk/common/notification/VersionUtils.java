/*
 * Reads the target SDK level declared by the app that owns the given context.
 */
package mobi.oneway.sdk.common.notification;

import android.content.Context;

public class VersionUtils {
    public static int getTargetSdkVersion(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }
}
