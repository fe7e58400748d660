package com.yy.mobile.util;

/**
 * The two halves of the AES key that EncryptUtils decrypts with: the same placeholder key that it encrypts with.
 */
public class MisKey {
    public static String getKeyHead() {
        return "AES_KEY_";
    }

    public static String getKeyTail() {
        return "16_CHARS";
    }
}
