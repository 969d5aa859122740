/*
 * A fixed key-to-value table filled once by the static block; getConfig returns null for any key
 * that was never put.
 */
package com.up366.logic.common.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Build settings read by key.
 */
public class GbConfig {

    private static final Map<String, String> CONFIG = new HashMap<>();

    static {
        CONFIG.put("BUILD_CONFIG_UPLOAD_TYPE_PICTURE", "picture");
    }

    public static String getConfig(String key) {
        return CONFIG.get(key);
    }
}
