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

    private static Map<String, String> encodeCache = new ConcurrentHashMap<String, String>();
    private static Map<String, String> decodeCache = new ConcurrentHashMap<String, String>();

    public static String decrypt(String str) {
        // Null or empty input is returned unchanged, not as "".
        if (TextUtils.isEmpty(str)) return str;
        try {
            String result = decodeCache.get(str);
            // An empty cached value counts as a miss, so it is decrypted again.
            if (!TextUtils.isEmpty(result)) {
                return result;
            }
            result = AesUtils.decrypt(str, getEncryptKey());
            // ConcurrentHashMap rejects null values, so a null result throws here and the catch
            // returns "".
            decodeCache.put(str, result);
            return result;
        } catch (Throwable e) {
            MLog.logErrorWithThrowable(TAG, "decode err:", e);
        }
        return "";
    }

    public static String decryptWithKey(String str, String key) {
        if (TextUtils.isEmpty(str)) return str;
        try {
            return AesUtils.decrypt(str, key);
        } catch (Throwable e) {
            MLog.logErrorWithThrowable(TAG, "decode err:", e);
        }
        return "";
    }

    public static String encrypt(String str) {
        if (TextUtils.isEmpty(str)) return str;
        try {
            String result = encodeCache.get(str);
            if (!TextUtils.isEmpty(result)) {
                return result;
            }
            final String key = "AES_KEY_16_CHARS";
            result = AesUtils.encrypt(str, key);
			// Null becomes "" so the ConcurrentHashMap put cannot throw. The empty entry then
			// counts as a miss, so the next call encrypts again.
			if (result == null) {
				result = "";
			}
			encodeCache.put(str, result);
			return result;
        } catch (Throwable e) {
            MLog.logErrorWithThrowable(TAG, "encode err:", e);
        }
        return "";
    }

    public static String encryptWithKey(String str, String key) {
        if (TextUtils.isEmpty(str)) return str;
        try {
            String result = AesUtils.encrypt(str, key);
			if (result == null) {
				result = "";
			}
			return result;
        } catch (Throwable e) {
            MLog.logErrorWithThrowable(TAG, "encode err:", e);
        }
        return "";
    }

    public static String encryptIfAllowed(String str) {
        // Returns "" rather than the input when privacy is not allowed.
        if (TextUtils.isEmpty(str) || !AllowPrivacyUtil.isPrivacyAllowed()) return "";
        return encrypt(str);
    }

    private static String encryptKey;

    public static String getEncryptKey() {
        // The key is built lazily. If building fails, it stays unset and the build is retried on
        // the next call.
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
