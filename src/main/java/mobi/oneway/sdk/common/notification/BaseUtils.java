/*
 * Keeps only the application context, so no Activity is held; setContext is package-private.
 */
package mobi.oneway.sdk.common.notification;

import android.content.Context;

/**
 * Keeps the application context for the notification helpers.
 */
public class BaseUtils {
    private static Context context;

    static void setContext(Context context) {
        BaseUtils.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static Object getSystemService(String name) {
        // Gives null, rather than throwing, before setContext has run.
        return context == null ? null : context.getSystemService(name);
    }
}
