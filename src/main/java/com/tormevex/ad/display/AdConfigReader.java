package com.tormevex.ad.display;

import java.util.Map;

public class AdConfigReader {
    /** The slot's setting, or null when the host has not set it. */
    public static Object get(String magicKey, String name) {
        Map<String, Object> slot = AdConfig.slots.get(magicKey);
        // Values come back as the host stored them, e.g. 120 or "false", with no conversion.
        return slot == null ? null : slot.get(name);
    }
}
