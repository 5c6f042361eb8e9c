package com.milefen.gaming.toolbox;

/**
 * Where a red envelope comes from: during play or on passing a level.
 */
public enum RedEnvelopeType {
    InGaming,
    Pass,
    Unknown
}
