/*
 * String constants naming the request JSON fields; being compile-time constants, they are inlined
 * into callers, which must be recompiled after a change.
 */
package com.tormevex.ad.display;

/**
 * JSON keys of the ad request.
 */
public class AdParamKeys {
    public static final String PARAMS = "params";
    public static final String MAGIC_KEY = "magic_key";
    public static final String AD_TYPE = "ad_type";
    public static final String APP_ID = "app_id";
    public static final String DEVICE_ID = "device_id";
    public static final String PLATFORM = "platform";
}
