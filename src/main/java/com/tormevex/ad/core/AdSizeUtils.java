/*
 * Maps the two size codes to dp: 1 is 300 by 250, and any other value, the default 0 included, is
 * 320 by 480.
 */
package com.tormevex.ad.core;

/**
 * Ad sizes, in dp.
 */
public class AdSizeUtils {
    private static final int DEFAULT = 0;
    private static final int INTERSTITIAL = 1;

    public static int getDefaultSize() {
        return DEFAULT;
    }

    public static int getInterstitialSize() {
        return INTERSTITIAL;
    }

    public static int getWidth(int size) {
        return size == INTERSTITIAL ? 300 : 320;
    }

    public static int getHeight(int size) {
        return size == INTERSTITIAL ? 250 : 480;
    }
}
