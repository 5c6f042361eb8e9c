package com.milefen.gaming;

/**
 * Which servers the SDK talks to.
 */
public enum Environment {
    Production,
    Dev
}
