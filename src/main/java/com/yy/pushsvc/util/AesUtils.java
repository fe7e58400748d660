/*
 * Encrypts text with AES/CBC/PKCS5Padding and returns it as single-line Base64, or an empty string
 * on any failure.
 */
package com.yy.pushsvc.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES/CBC of the fields the push report hides, given as Base64. */
public final class AesUtils {
    /**
     * These 16 UTF-8 bytes make an AES-128 key and also serve as the 16-byte IV that CBC needs.
     */
    private static final byte[] KEY = "yypushsvc-report".getBytes(StandardCharsets.UTF_8);

    public static String aesEncrypt(String text) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(KEY));
            return Base64.encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            // Null text also lands here. A real result is never empty: even "" pads to one 16-byte
            // block, which is 24 Base64 characters. So "" marks a failure.
            return "";
        }
    }
}
