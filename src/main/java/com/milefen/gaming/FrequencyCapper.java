package com.milefen.gaming;

import com.milefen.gaming.h.LocalConfigManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Interstitial capping: allows one show per placement in each gap. The gap in seconds is the
 * remote config's "interstitial_gap" extra, with a default. A null placement is one of its own.
 */
class FrequencyCapper {
    static final double DEFAULT_GAP_SECONDS = 60;
    private final Map<String, Long> lastAllowed = new HashMap<>();

    boolean shouldShow() {
        return shouldShow(null);
    }

    synchronized boolean shouldShow(String placement) {
        Object gap = LocalConfigManager.getExtras().get("interstitial_gap");
        double gapSeconds = gap instanceof Number ? ((Number) gap).doubleValue() : DEFAULT_GAP_SECONDS;
        long now = System.currentTimeMillis();
        Long last = lastAllowed.get(placement);
        if (last != null && now - last < gapSeconds * 1000) {
            return false;
        }
        lastAllowed.put(placement, now);
        return true;
    }
}
