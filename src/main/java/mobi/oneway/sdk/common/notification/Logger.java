/*
 * Writes warnings to the Android log under one fixed tag.
 */
package mobi.oneway.sdk.common.notification;

import android.util.Log;

public class Logger {
    public static void warn(String msg) {
        Log.w("oneway", msg);
    }
}
