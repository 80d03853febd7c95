/*
 * Holds the device id, set from outside, and gives today's date as a number.
 */
package com.tormevex.ad.core;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceInfo {
    public static String deviceId;

    /** Today as a yyyyMMdd number, e.g. 20261212. */
    public static int getDate() {
        // Locale.US keeps the digits ASCII, so parseInt accepts them.
        return Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
    }
}
