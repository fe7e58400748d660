/*
 * Wraps AesUtils in string encrypt and decrypt calls that never throw. Empty input comes back
 * unchanged, and any Throwable is logged and turned into "". encrypt and decrypt remember each
 * result by input text in concurrent maps, while the WithKey variants skip these caches. decrypt
 * takes its key from getEncryptKey, which builds it lazily from MisKey parts, and encrypt passes
 * its own literal key.
 */
package com.yy.mobile.util;

import android.text.TextUtils;

import com.yy.mobile.util.log.MLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 只支持aes加密和解密
 */
public class EncryptUtils {


    private static final String TAG = "EncryptUtils";

    /**
     * Entries are only added here, keyed by the input text, and are shared across threads.
     */
    private static Map<String, String> encodeCache = new ConcurrentHashMap<String, String>();
    private static Map<String, String> decodeCache = new ConcurrentHashMap<String, String>();

    public static String decrypt(String cipherText) {
        if (TextUtils.isEmpty(cipherText)) return cipherText;
        try {
            String result = decodeCache.get(cipherText);
            // A cached empty string counts as a miss, so an input whose result is "" is computed
            // again on every call.
            if (!TextUtils.isEmpty(result)) {
                return result;
            }
            result = AesUtils.decrypt(cipherText, getEncryptKey());
            // ConcurrentHashMap rejects null values, so a null result throws NullPointerException
            // here, which is caught and logged, and "" is returned.
            decodeCache.put(cipherText, result);
            return result;
        } catch (Throwable e) {
            MLog.logErrorWithThrowable(TAG, "decode err:", e);
        }
        return "";
    }

    /**
     * Takes its key from the caller and caches nothing.
     */
    public static String decryptWithKey(String cipherText, String key) {
        if (TextUtils.isEmpty(cipherText)) return cipherText;
        try {
            return AesUtils.decrypt(cipherText, key);
        } catch (Throwable e) {
            MLog.logErrorWithThrowable(TAG, "decode err:", e);
        }
        return "";
    }

    public static String encrypt(String plainText) {
        if (TextUtils.isEmpty(plainText)) return plainText;
        try {
            String result = encodeCache.get(plainText);
            if (!TextUtils.isEmpty(result)) {
                return result;
            }
            final String key = "AES_KEY_16_CHARS";
            result = AesUtils.encrypt(plainText, key);
			// A null result is swapped for "" before the put, because ConcurrentHashMap would
			// throw on a null value.
			if (result == null) {
				result = "";
			}
			encodeCache.put(plainText, result);
			return result;
        } catch (Throwable e) {
            MLog.logErrorWithThrowable(TAG, "encode err:", e);
        }
        return "";
    }

    public static String encryptWithKey(String plainText, String key) {
        if (TextUtils.isEmpty(plainText)) return plainText;
        try {
            String result = AesUtils.encrypt(plainText, key);
			if (result == null) {
				result = "";
			}
			return result;
        } catch (Throwable e) {
            MLog.logErrorWithThrowable(TAG, "encode err:", e);
        }
        return "";
    }

    public static String encryptIfAllowed(String plainText) {
        // Unlike encrypt, this returns "" for empty input, and also returns "" whenever
        // isPrivacyAllowed is false.
        if (TextUtils.isEmpty(plainText) || !AllowPrivacyUtil.isPrivacyAllowed()) return "";
        return encrypt(plainText);
    }

    private static String encryptKey;

    public static String getEncryptKey() {
        // The key is built on the first call that succeeds. If MisKey throws, the field stays
        // unset and the next call tries again. There is no locking, so threads that call at the
        // same time may each build the key.
        if (TextUtils.isEmpty(encryptKey)) {
            try {
                encryptKey = MisKey.getKeyHead() + MisKey.getKeyTail();
            } catch (Throwable e) {
                MLog.logErrorWithThrowable(TAG, "getEncryptKey err:", e);
            }
        }
        return encryptKey;
    }

}
