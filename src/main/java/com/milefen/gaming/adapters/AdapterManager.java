package com.milefen.gaming.adapters;

import android.content.Context;

import com.milefen.gaming.g.AdNetworkConfig;
import com.milefen.gaming.h.LocalConfigManager;
import com.milefen.gaming.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the ad network configs of the remote config. The ad networks themselves are not part of
 * this app.
 */
public class AdapterManager {
    private static Logger logger = new Logger(AdapterManager.class.getSimpleName());
    private final List<AdNetworkConfig> configs = new ArrayList<>();

    public void init(Context context) {
        configs.clear();
        for (AdNetworkConfig config : LocalConfigManager.getAdNetworkConfigs()) {
            if (LocalConfigManager.getAdNetworkConfig(config.getType()) == config) {
                configs.add(config);
                logger.debug("ad network: " + config);
            }
        }
    }
}
