/*
 * Logs an error under the tag SdkLog; a null message is logged as "null".
 */
package com.sigmob.sdk.base.common.logging;

import android.util.Log;

public class SdkLog {
    public static void error(String msg) {
        Log.e("SdkLog", String.valueOf(msg));
    }
}
