/*
 * Computes a file's MD5 digest and returns it as a 32-character lowercase hex string, or "" if
 * opening or reading the file fails.
 */
package com.yy.torlenor.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    public static String getMD5FromFile(File file) {
        InputStream fis = null;
        try {
            fis = new FileInputStream(file);
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[1024];
            int nread;
            // read returns -1 at end of file, and only the nread bytes actually filled are fed to
            // the digest, so a short last chunk is hashed correctly.
            while ((nread = fis.read(buffer)) != -1) {
                md.update(buffer, 0, nread);
            }
            byte[] md5Bytes = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : md5Bytes) {
                // %02x keeps leading zeros, so byte 0x0a becomes "0a", and each of the 16 digest
                // bytes adds two characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the stream on both the success and the failure paths.
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

}
