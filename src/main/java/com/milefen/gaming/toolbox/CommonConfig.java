/*
 * Wraps a settings map for reads with defaults; a null map becomes an empty HashMap.
 */
package com.milefen.gaming.toolbox;

import java.util.HashMap;
import java.util.Map;

/**
 * Key-value config of a toolbox login. Gson gives numbers as Double.
 */
public class CommonConfig {
    private final Map<String, Object> values;

    public CommonConfig(Map<String, Object> values) {
        this.values = values == null ? new HashMap<>() : values;
    }

    public Map<String, Object> getAll() {
        return values;
    }

    public int getInt(String key, int defaultValue) {
        Object v = values.get(key);
        // A Gson Double such as 2.7 truncates to 2; a missing or non-numeric value gives the
        // default.
        return v instanceof Number ? ((Number) v).intValue() : defaultValue;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
