package com.milefen.gaming.toolbox;

import java.util.Map;

/**
 * The red-envelope settings of the login's conf: p1, p2, max_give_up_times, switch, W1.
 */
public class RedEnvelopeConfig extends CommonConfig {

    public RedEnvelopeConfig(Map<String, Object> values) {
        super(values);
    }
}
