// Stands in for the app's backend (test-only): the backend's side of the DES wire protocol.
package com.ray.antush.stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Same cipher and key as the app's DesEnc (DES/ECB/PKCS5Padding, key "ats2016k", standard Base64),
 * kept here on java.util.Base64 so the server also runs on a plain JVM without Android classes.
 */
final class ServerDes {

    private static final byte[] KEY = "ats2016k".getBytes(StandardCharsets.UTF_8);

    private ServerDes() {
    }

    static String encode(String plain) {
        try {
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "DES"));
            return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Returns null when the text is not valid Base64 DES data. */
    static String decode(String text) {
        try {
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "DES"));
            byte[] raw = Base64.getDecoder().decode(text.trim());
            return new String(c.doFinal(raw), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
