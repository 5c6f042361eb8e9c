/*
 * Gives typed reads of the extras map held by LocalConfigManager, using dot-separated keys to
 * reach into nested maps. Every getter except getAll first requires the SDK to be initialized. A
 * key is split into a parent path, resolved by resolveNestedMap, and a leaf looked up in that
 * parent. A missing path, an absent leaf or a value of the wrong type returns the caller's
 * default. Numbers are matched only as Double, so getInt truncates.
 */
package com.milefen.gaming;

import android.util.Log;

import com.milefen.gaming.h.LocalConfigManager;

import java.util.HashMap;
import java.util.Map;

public class YolooConfig {

    /**
     * Returns the map that should hold the key's leaf: for a.b.c it rebuilds a.b and resolves it,
     * falling back to an empty map if that path is missing; a key with no dot uses the top-level
     * extras.
     */
    private static Map getParentMap(String key) {
        if (key.contains(".")) {
            String[] keys = key.split("\\.");
            String jsonKey = keys[0];
            for (int i = 1; i < keys.length - 1; i++) {
                jsonKey += "." + keys[i];
            }
            return resolveNestedMap(null, jsonKey, new HashMap());
        }
        return LocalConfigManager.getExtras();
    }

    /**
     * Walks jsonKey one segment at a time, so a.b looks up a in m and then b in that result. A
     * missing or non-map segment yields defaultValue, and any later segments are looked up in it.
     */
    private static Map resolveNestedMap(Map map, String jsonKey, Map defaultValue) {
        Map m = map != null ? map : LocalConfigManager.getExtras();
        if (jsonKey.contains(".")) {
            // The limit of 2 splits off only the first segment; the rest, dots included, is
            // resolved by recursion.
            String[] keys = jsonKey.split("\\.", 2);
            if (keys.length > 1) {
                return resolveNestedMap(resolveNestedMap(m, keys[0], defaultValue), keys[1], defaultValue);
            } else {
                return defaultValue;
            }
        } else {
            if (m.containsKey(jsonKey)) {
                Object v = m.get(jsonKey);
                if (v instanceof Map) {
                    return (Map) v;
                }
            }
            return defaultValue;
        }
    }

    private static void checkInitialized() {
        if (!GameSDK.isReady()) {
            throw new RuntimeException("Yoloo SDK is not initialized. Please init first.");
        }
    }

    /**
     * Returns the text after the last dot, so level.max gives max; an empty key is logged and
     * returned unchanged.
     */
    private static String getLeafKey(String jsonKey) {
        if (jsonKey.length() > 0) {
            if (jsonKey.contains(".")) {
                String[] keys = jsonKey.split("\\.");
                return keys.length > 1 ? keys[keys.length - 1] : jsonKey;
            }
            return jsonKey;
        } else {
            Log.e("YolooSDK", "YolooConfig name can not be empty string");
            return jsonKey;
        }
    }

    /**
     * Copies the top-level entries into a new HashMap, so adding or removing entries on the result
     * leaves the stored map alone, while nested maps stay shared. Skips the initialization check.
     */
    public static Map<String, Object> getAll() {
        Map<String, Object> map = LocalConfigManager.getExtras();
        Map<String, Object> m = new HashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            m.put(entry.getKey(), entry.getValue());
        }
        return m;
    }

    /**
     * Treats the whole key as a path of maps, so a.b returns the map under b inside the map under
     * a.
     */
    public static Map getMap(String key, Map defaultValue) {
        checkInitialized();
        return resolveNestedMap(null, key, defaultValue);
    }


    public static String getString(String key, String defaultValue) {
        checkInitialized();
        Map parentMap = getParentMap(key);
        String jsonKey = getLeafKey(key);
        if (parentMap.containsKey(jsonKey)) {
            Object v = parentMap.get(jsonKey);
            if (v instanceof String) {
                return (String) v;
            }
        }
        return defaultValue;
    }

    /**
     * Accepts only Double values and truncates toward zero, so 3.9 gives 3; an Integer or String
     * value falls back to defaultValue.
     */
    public static int getInt(String key, int defaultValue) {
        checkInitialized();
        Map parentMap = getParentMap(key);
        String jsonKey = getLeafKey(key);
        if (parentMap.containsKey(jsonKey)) {
            Object v = parentMap.get(jsonKey);
            if (v instanceof Double) {
                return ((Double) v).intValue();
            }
        }
        return defaultValue;
    }

    public static double getDouble(String key, double defaultValue) {
        checkInitialized();
        Map parentMap = getParentMap(key);
        String jsonKey = getLeafKey(key);
        if (parentMap.containsKey(jsonKey)) {
            Object v = parentMap.get(jsonKey);
            if (v instanceof Double) {
                return (double) v;
            }
        }
        return defaultValue;
    }

    /**
     * Returns a boxed Boolean that is never null, because the default is a primitive.
     */
    public static Boolean getBoolean(String key, boolean defaultValue) {
        checkInitialized();
        Map parentMap = getParentMap(key);
        String jsonKey = getLeafKey(key);
        if (parentMap.containsKey(jsonKey)) {
            Object v = parentMap.get(jsonKey);
            if (v instanceof Boolean) {
                return (boolean) v;
            }
        }
        return defaultValue;
    }
}
