/*
 * Computes an HMAC-SHA1 signature of a string under a key, using UTF-8 bytes for both, and returns
 * the 20-byte result as 40 lower-case hex characters.
 */
package com.dalvoza.mqttlib.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs the MQTT connection content: HMAC-SHA1 of content under key, as lower-case hex.
 */
public final class SignUtil {

    private SignUtil() {
    }

    public static String sign(String content, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(content.getBytes(StandardCharsets.UTF_8))) {
                // Masking to 0..255 stops negative bytes from being sign-extended, and %02x pads
                // to two digits, so byte 0x0a gives "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure, including a null content or key, is rethrown as an unchecked
            // IllegalStateException.
            throw new IllegalStateException("HmacSHA1 failed", e);
        }
    }
}
