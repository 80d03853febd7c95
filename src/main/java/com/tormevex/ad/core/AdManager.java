package com.tormevex.ad.core;

import android.content.Context;
import android.provider.Settings;

/**
 * Process-wide state of the ad slots: the application context, the device id and the time of the
 * last request of each ad kind.
 */
public class AdManager {
    private static final AdManager instance = new AdManager();
    /**
     * Times are in ms since the epoch; the tests set them to 0 or 60 s back so that requests are
     * not held back.
     */
    public static long lastInterstitialRequestTime;
    public static long lastFullScreenRequestTime;
    private Context context;

    public static AdManager getInstance() {
        return instance;
    }

    public void init(Context context, String magicKey) {
        // Keeps the application context, so an activity passed in is not held.
        this.context = context.getApplicationContext();
        // ANDROID_ID is read only once per process; a later init leaves the id as it is.
        if (DeviceInfo.deviceId == null) {
            DeviceInfo.deviceId = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
    }
}
