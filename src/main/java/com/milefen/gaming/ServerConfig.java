package com.milefen.gaming;

import java.nio.charset.StandardCharsets;

/**
 * Server addresses and the request signing secret. The system property "yoloo.server" (for
 * example "http://127.0.0.1:8070"), when set, replaces both remote addresses.
 */
public class ServerConfig {
    public static final Environment environment = Environment.Production;

    /**
     * Base address of the toolbox server, without the "/v1" suffix; null keeps the built-in one.
     */
    public static final String serverOverride = System.getProperty("yoloo.server");

    public static final String eventServerUrl = serverOverride != null ? serverOverride : "https://e.sdk.game-server.example";

    public static final byte[] secretBytes = "yl-sdk-5f2c9e1a".getBytes(StandardCharsets.UTF_8);
}
