/*
 * Encrypts and decrypts strings with AES through javax.crypto Cipher, and converts between bytes
 * and uppercase hex text. To encrypt, the text's UTF-8 bytes pass through encrypt and then
 * bytesToHex; decryptHex reverses this with hexToBytes and decrypt. The key string's bytes in the
 * platform default charset become the AES key directly, so they must number 16, 24 or 32, or
 * Cipher.init throws.
 */
package com.duowan.appupdatelib.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {
    /**
     * With PKCS5 padding the ciphertext is a whole number of 16-byte blocks: for example, 5 input
     * bytes give 16 bytes, which is 32 hex characters.
     */
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final String ALGORITHM = "AES";
    private static final String DEFAULT_KEY = "1234567890abcdef";
    /**
     * Maps each value from 0 to 15 to its uppercase hex digit.
     */
    private static final char HEX_DIGITS[] = new char[]{
            '0',
            '1',
            '2',
            '3',
            '4',
            '5',
            '6',
            '7',
            '8',
            '9',
            'A',
            'B',
            'C',
            'D',
            'E',
            'F'
    };

    public static String decryptHex(String encryptedHex, String key)
            throws Exception {
        // Null or empty input yields null instead of an exception.
        if ((encryptedHex == null) || (encryptedHex.length() == 0))
            return null;
        byte[] encBytes = hexToBytes(encryptedHex.toCharArray());
        return decrypt(encBytes, key);
    }

    public static String decrypt(byte[] content, String password)
            throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        SecretKeySpec key = new SecretKeySpec(password.getBytes(), ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] result = cipher.doFinal(content);
        // Decoded as UTF-8 to match the bytes that encrypt produces.
        return new String(result, StandardCharsets.UTF_8);
    }

    public static String encryptWithDefaultKey(String src) throws Exception {
        // Uses the class's fixed DEFAULT_KEY, so the result can be decrypted only with that same
        // key.
        return bytesToHex(encrypt(src, DEFAULT_KEY));
    }

    public static String encryptToHex(String src, String key) throws Exception {
        return bytesToHex(encrypt(src, key));
    }

    public static byte[] encrypt(String src, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
        return cipher.doFinal(src.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] hexToBytes(char[] data) throws IllegalArgumentException {
        int length = data.length;
        // Every byte needs two characters, so an odd length such as "ABC" is rejected before any
        // decoding.
        if ((length & 0x01) != 0) {
            throw new IllegalArgumentException("Odd number of characters.");
        }
        byte[] out = new byte[length >> 1];
        for (int i = 0, j = 0; j < length; i++) {
            // For the pair "3F": '3' gives 3, which shifted left by 4 is 48, and OR with 'F' (15)
            // gives 63, the byte 0x3F.
            int f = toDigit(data[j], j) << 4;
            j++;
            f = f | toDigit(data[j], j);
            j++;
            out[i] = (byte) (f & 0xFF);
        }
        return out;
    }

    /**
     * 二进制转字符，其中包含部分字母。
     */
    public static String bytesToHex(byte data[]) {
        int l = data.length;
        char out[] = new char[l << 1];
        // two characters form the hex data_value.
        for (int i = 0, j = 0; i < l; i++) {
            // Masking with 0xF0 before the unsigned shift avoids sign extension. Byte -1 gives
            // 0xF0 >>> 4 = 15, so -1 becomes "FF".
            out[j++] = HEX_DIGITS[(0xF0 & data[i]) >>> 4];
            out[j++] = HEX_DIGITS[0x0F & data[i]];
        }
        return new String(out);
    }

    /**
     * 将字符转成对应的二进制值，即0-9、A-F对应0-15。
     *
     * @param c     字符
     * @param index 位置
     */
    public static int toDigit(char c, int index)
            throws IllegalArgumentException {
        // Character.digit accepts both cases, so "ff" and "FF" decode the same. The index only
        // feeds the error message.
        int digit = Character.digit(c, 16);
        if (digit == -1)
            throw new IllegalArgumentException("Illegal hexadecimal character " + c + " at index " + index);
        return digit;
    }
}
