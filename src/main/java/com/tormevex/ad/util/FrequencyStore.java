package com.tormevex.ad.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tormevex.ad.core.DeviceInfo;

/**
 * The day's interstitial request count and the day it belongs to, kept in SharedPreferences.
 * setCount stores at once; save stamps today's date. A count of an earlier day reads as 0.
 */
public class FrequencyStore {
    private final SharedPreferences preferences;

    private FrequencyStore(Context context) {
        preferences = context.getSharedPreferences("tormevex_frequency", Context.MODE_PRIVATE);
    }

    public static FrequencyStore getInstance(Context context) {
        // Each call makes a new object over the same preferences file, so every instance sees one
        // count.
        return new FrequencyStore(context);
    }

    public int getCount() {
        // E.g. the stored date is 20261211 and today is 20261212: the count reads 0, whatever is
        // stored.
        return getDate() == DeviceInfo.getDate() ? preferences.getInt("count", 0) : 0;
    }

    public void setCount(int count) {
        // apply writes to disk later, but a read right after already sees the new value.
        preferences.edit().putInt("count", count).apply();
    }

    public int getDate() {
        return preferences.getInt("date", 0);
    }

    public void save() {
        // Only the date is stamped; the count has to be set on its own.
        preferences.edit().putInt("date", DeviceInfo.getDate()).apply();
    }
}
