package com.ray.antush.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES text cipher shared with the backend: DES/ECB/PKCS5Padding over UTF-8 text, key "ats2016k",
 * cipher text as standard Base64 (no line breaks).
 */
public class DesEnc {

    private static final byte[] KEY = "ats2016k".getBytes(StandardCharsets.UTF_8);
    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

    /** Encrypts text; returns null for null input. */
    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "DES"));
            byte[] out = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return android.util.Base64.encodeToString(out, android.util.Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("DES encode failed", e);
        }
    }

    /** Decrypts text made by encode; returns null for null input or text that is not such. */
    public static String decode(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] in = android.util.Base64.decode(text.trim(), android.util.Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "DES"));
            return new String(cipher.doFinal(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
