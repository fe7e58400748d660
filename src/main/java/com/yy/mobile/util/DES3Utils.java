/*
 * Triple-DES in CBC mode with PKCS5 padding, converting between UTF-8 plaintext and NO_WRAP Base64
 * ciphertext. encrypt and decrypt always use DEFAULT_IV, decryptWithIv takes the IV from the
 * caller, and the WithDefaultKey methods pass DEFAULT_KEY. Each method returns null for null or
 * empty inputs and lets cipher and Base64 errors reach the caller.
 */
package com.yy.mobile.util;

import android.util.Base64;

import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DES3Utils {
    private final static String DEFAULT_KEY = "PLACEHOLDER_DES3_KEY_0000000";
    /**
     * Its 8 ASCII characters give the 8-byte IV that DESede CBC needs; an IV of any other length
     * makes cipher.init throw.
     */
    private final static String DEFAULT_IV = "01234567";
    private final static String CHARSET = "utf-8";
    public static String decryptWithDefaultKey(String data) throws Exception {
        return decrypt(data, DEFAULT_KEY);
    }

    public static String decrypt(String data, String key) throws Exception {
        if (data == null || data.length() == 0) {
            return null;
        }

        if (key == null || key.length() == 0) {
            return null;
        }

        // DESedeKeySpec takes the first 24 bytes of the key's default-charset bytes, ignores any
        // extra and throws InvalidKeyException when fewer than 24 are present.
        KeySpec keySpec = new DESedeKeySpec(key.getBytes());
        SecretKey secretKey = SecretKeyFactory.getInstance("desede").generateSecret(keySpec);
        Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding"); // dec algori/mode/padding
        IvParameterSpec iv = new IvParameterSpec(DEFAULT_IV.getBytes()); // iv
        cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
        // The input must be unwrapped Base64; a wrong key or IV usually surfaces here as a padding
        // exception.
        byte[] bytesResult = cipher.doFinal(Base64Utils.decode(data,Base64.NO_WRAP));
        return new String(bytesResult,CHARSET);
    }

    /**
     * Like decrypt, but the IV's bytes must be exactly 8 long: eight ASCII characters work, while
     * seven make init throw.
     */
    public static String decryptWithIv(String data, String key,String iv) throws Exception {
        if (data == null || data.length() == 0) {
            return null;
        }

        if (key == null || key.length() == 0) {
            return null;
        }
        if (iv == null || iv.length() == 0) {
            return null;
        }

        KeySpec keySpec = new DESedeKeySpec(key.getBytes());
        SecretKey secretKey = SecretKeyFactory.getInstance("desede").generateSecret(keySpec);
        Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding"); // dec algori/mode/padding
        IvParameterSpec ivS = new IvParameterSpec(iv.getBytes()); // iv
        cipher.init(Cipher.DECRYPT_MODE, secretKey, ivS);
        byte[] bytesResult = cipher.doFinal(Base64Utils.decode(data,Base64.NO_WRAP));
        return new String(bytesResult,CHARSET);
    }

    public static String encryptWithDefaultKey(String data) throws Exception {
        return encrypt(data, DEFAULT_KEY);
    }


    public static String encrypt(String data, String key) throws Exception {
        if (data == null || data.length() == 0) {
            return null;
        }

        if (key == null || key.length() == 0) {
            return null;
        }

        KeySpec keySpec = new DESedeKeySpec(key.getBytes());
        SecretKey secretKey = SecretKeyFactory.getInstance("desede").generateSecret(keySpec);
        Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding"); // enc algori/mode/padding
        IvParameterSpec iv = new IvParameterSpec(DEFAULT_IV.getBytes()); // iv
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
        // PKCS5 pads to a multiple of 8 bytes: a 5-byte input gives one 8-byte block and 12 Base64
        // characters, and an 8-byte input gains a full padding block, giving 16 bytes and 24
        // characters.
        byte[] bytesResult = cipher.doFinal(data.getBytes(CHARSET));
        return Base64Utils.encodeToString(bytesResult,Base64.NO_WRAP);
    }
}
