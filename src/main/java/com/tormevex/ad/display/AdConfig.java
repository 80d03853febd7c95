package com.tormevex.ad.display;

import java.util.HashMap;
import java.util.Map;

/**
 * The host app's settings: its app id, and per ad slot (by its lowercase key without spaces) the
 * values "interval" (seconds between requests), "status" (false turns the slot off) and
 * "frequency" (requests a day).
 */
public class AdConfig {
    public static String appId;
    /**
     * Keys are taken as given: callers pass the lowercase key without spaces.
     */
    static final Map<String, Map<String, Object>> slots = new HashMap<>();

    /**
     * The slot's map is made on its first set; setting the same name again replaces the value.
     */
    public static void set(String magicKey, String name, Object value) {
        if (!slots.containsKey(magicKey)) {
            slots.put(magicKey, new HashMap<String, Object>());
        }
        slots.get(magicKey).put(name, value);
    }
}
