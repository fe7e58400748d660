/*
 * Encrypts and decrypts with AES in CBC mode and PKCS5 padding. The key and IV are the
 * default-charset bytes of the two constructor strings. The constructor builds one Cipher, trying
 * the BC provider first and using the default provider when BC has no such algorithm. Decrypt and
 * both encrypt overloads re-initialise that shared cipher before each doFinal, so calls on one
 * instance must not overlap. Ciphertext travels as Base64. Crypto failures are printed and
 * reported as null rather than thrown.
 */
package tv.athena.feedback.hide.common;

import android.util.Base64;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {
    final String keyAlgorithm = "AES";
    final String algorithmStr = "AES/CBC/PKCS5Padding";
    private Key key;
    private Cipher cipher;
    private String securityText;
    private byte[] iv;

    public AesUtil(String securityText, String inIv) {
        this.securityText = securityText;
        iv = inIv.getBytes();
        // AES accepts only 16, 24 or 32 key bytes and the CBC IV must be 16 bytes. Other lengths
        // fail at cipher.init, which these methods turn into a null result.
        key = new SecretKeySpec(this.securityText.getBytes(), keyAlgorithm);
        try {
            try {
                cipher = Cipher.getInstance(algorithmStr, "BC");
            } catch (NoSuchAlgorithmException e) {
                cipher = Cipher.getInstance(algorithmStr);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        }
    }

    public byte[] decrypt(String base64InputText) {
        // This call is outside the try, so malformed Base64 throws IllegalArgumentException to the
        // caller instead of returning null.
        byte[] byteContent  = Base64.decode(base64InputText, Base64.DEFAULT);
        try {
            // Init resets the cipher with the same key and IV on every call, so no state carries
            // over from an earlier operation.
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));// 初始化为解密模式的密码器
            byte[] result = cipher.doFinal(byteContent);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public String encrypt(String inputText) {
        byte[] result = null;
        try {
            cipher.init(Cipher.ENCRYPT_MODE, key,
                    new IvParameterSpec(iv));// 初始化为加密模式的密码器
            result = cipher.doFinal(inputText.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A flag of 0 is Base64.DEFAULT, which inserts line breaks into long output. Decrypt's
        // Base64.DEFAULT decoding accepts that output.
        return result == null ? null : Base64.encodeToString(result, 0);
    }

    public String encrypt(byte[] bytes) {
        byte[] result = null;
        try {
            cipher.init(Cipher.ENCRYPT_MODE, key,
                    new IvParameterSpec(iv));// 初始化为加密模式的密码器
            result = cipher.doFinal(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result == null ? null : Base64.encodeToString(result, 0);
    }
}
