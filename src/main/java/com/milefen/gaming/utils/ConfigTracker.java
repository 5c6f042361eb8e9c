/*
 * Counts config replies and failures for debug logging, and signs request text with HMAC-SHA256.
 */
package com.milefen.gaming.utils;

import com.milefen.gaming.f.ConfigResponse;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request signing, and a record of each config reply.
 */
public class ConfigTracker {
    private static Logger logger = new Logger(ConfigTracker.class.getSimpleName());
    /**
     * Both counters are static and guarded by the class lock of track; they reset only when the
     * process restarts.
     */
    private static int responses;
    private static int failures;

    public static synchronized void track(ConfigResponse resp) {
        responses++;
        // A null reply counts as a failure, as does any non-zero code.
        if (resp == null || resp.getCode() != 0) {
            failures++;
        }
        logger.debug(String.format("config replies: %d, failed: %d", responses, failures));
    }

    /**
     * Lower-case hex HMAC-SHA256 of text keyed with secret.
     */
    public static String sign(String text, String secret) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                // Each byte becomes two hex digits, so the 32-byte digest gives a 64-character
                // string.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure, including a null secret, is rethrown as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}
