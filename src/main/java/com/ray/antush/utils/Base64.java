package com.ray.antush.utils;

import java.nio.charset.StandardCharsets;

/**
 * Standard Base64 (no line breaks) for key material and for text fields packed into messages.
 */
public class Base64 {

    /** Bytes of Base64 text; null for null input. */
    public static byte[] decode(String text) {
        if (text == null) {
            return null;
        }
        return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
    }

    /** Base64 of the text's UTF-8 bytes; null stays null. */
    public static String encodeToString(String text) {
        if (text == null) {
            return null;
        }
        return android.util.Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8),
                android.util.Base64.NO_WRAP);
    }

    /** The UTF-8 text inside Base64 text; null stays null. */
    public static String decodeToString(String text) {
        if (text == null) {
            return null;
        }
        return new String(decode(text), StandardCharsets.UTF_8);
    }
}
