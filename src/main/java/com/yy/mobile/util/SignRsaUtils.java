/*
 * Produces an MD5withRSA signature over raw bytes with the private key held in PRIVATE_KEY_BASE64,
 * and returns it as hex text from HexUtils.bytesToHex.
 */
package com.yy.mobile.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class SignRsaUtils {


    /** MD5withRSA */
    public static final String SIGNATURE_ALGORITHM = "MD5withRSA";

    /** RSA密钥算法 */
    public static final String KEY_ALGORITHM = "RSA";

    private static final String PRIVATE_KEY_BASE64 = "YOUR_RSA_PRIVATE_KEY_BASE64";

    /**
     * 生成签名
     *
     * @param	data  待签名数据
     * @return  签名字符串
     */
    public static String sign(byte[] data) throws Exception {
        // Each call decodes the key again, and any error from decoding or signing propagates to
        // the caller.
        return signWithPrivateKey(data,PRIVATE_KEY_BASE64);
    }


    /**
     * 用私钥对信息生成数字签名
     *
     * @param	data 		待签名数据
     * @param	privateKey 		base64编码的私钥
     *
     * @return String 十六进制签名值
     */
    private static String signWithPrivateKey(byte[] data, String privateKey) throws Exception {
        // 解码由base64编码的私钥
        byte[] keyBytes = Base64.decode(privateKey,Base64.DEFAULT);

        // 构造PKCS8EncodedKeySpec对象
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);

        // 指定的加密算法
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);

        // 取私钥对象
        PrivateKey priKey = keyFactory.generatePrivate(pkcs8KeySpec);

        // 用私钥生成 MD5withRSA 签名
        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);

        // initSign must come before update and sign; a new Signature is created for each call.
        signature.initSign(priKey);

        signature.update(data);

        byte[] signData = signature.sign();

        return HexUtils.bytesToHex(signData);

    }
}
