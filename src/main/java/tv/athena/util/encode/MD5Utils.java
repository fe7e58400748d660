/*
 * Computes MD5 digests of files, paths, strings and byte arrays and renders them as lowercase
 * hexadecimal, two characters per byte. getFileMd5 and getPathMd5 catch exceptions and fall back
 * to an empty string, while computeFileMd5 and computePathMd5 let IOException propagate. File
 * routes end in computeFileMd5, string routes in getBytesMd5, and both finish in bytesToHex. No
 * state is shared between calls.
 */
package tv.athena.util.encode;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {
    private static final String TAG = "MD5Utils";

    /**
     * bytes to hex string
     *
     * @param bytes
     * @return
     */
    private static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }

        return bytesToHex(bytes, 0, bytes.length);
    }

    /**
     * Pads each byte to two hex digits: byte 0x0A masks to 10, toHexString gives "a", padded to
     * "0a"; masking with 0xFF keeps byte -1 at "ff" instead of "ffffffff".
     */
    private static String bytesToHex(byte[] bytes, int offset, int size) {
        if (bytes == null || offset < 0 || size < 0) {
            return null;
        }

        StringBuilder buf = new StringBuilder(size * 2);
        int i = offset;
        int j = offset + size;

        while (i < j) {
            String num = Integer.toHexString(0xFF & bytes[i]);
            if (num.length() == 1) {
                num = "0" + num;
            }
            buf.append(num);
            i++;
        }

        return buf.toString();
    }

    /**
     * 获取文件的MD5值，出错时返回空字符串
     *
     * @param file
     * @return
     */
    public static String getFileMd5(File file) {
        // Stays empty for a null file or a thrown exception, but a missing file yields null
        // because computeFileMd5 returns null rather than throwing.
        String md5 = "";
        if (file == null) {
            return md5;
        }

        try {
            md5 = computeFileMd5(file);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return md5;
    }

    /**
     * 获取路径所指文件的MD5值，出错时返回空字符串
     *
     * @param path
     * @return
     */
    public static String getPathMd5(String path) {
        String md5 = "";

        // TextUtils.isEmpty treats null and zero length alike, so both return the empty string
        // before any file access.
        if (TextUtils.isEmpty(path)) {
            return md5;
        }

        try {
            md5 = computePathMd5(path);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return md5;
    }

    /**
     * 计算文件MD5(字符串形式)
     *
     * @param file 需要计算MD5的文件
     * @return 返回字符串形式的MD5码
     */
    public static String computeFileMd5(File file) throws IOException {
        if (file == null || !file.exists()) {
            return null;
        }

        MessageDigest digest = null;
        FileInputStream is = null;
        DigestInputStream dis = null;

        try {
            digest = MessageDigest.getInstance("MD5");
            is = new FileInputStream(file);
            dis = new DigestInputStream(is, digest);
            byte[] buffer = new byte[4096];
            // DigestInputStream feeds every byte it reads into the digest, so draining the stream
            // is all the hashing needed; an empty file ends at once with -1 and gives the digest
            // of zero bytes.
            while (dis.read(buffer) > 0)
                ;
            return bytesToHex(dis.getMessageDigest().digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                is.close();
            }
            if (dis != null) {
                dis.close();
            }
        }

        return null;
    }

    public static String computePathMd5(String path) throws IOException {
        if (path == null || path.length() == 0) {
            return null;
        }
        return computeFileMd5(new File(path));
    }

    /**
     * 给定一个字符串根据MD5算法返回一个MD5值
     *
     * @param str
     * @return
     */
    public static String getStringMd5(String str) {
        if (str == null) {
            return null;
        }
        // getBytes() uses the platform default charset, so non-ASCII text can hash differently on
        // devices with different defaults.
        return getBytesMd5(str.getBytes());

    }

    /**
     * 给定一个byte数组根据MD5算法返回一个MD5值
     *
     * @param bytes
     * @return
     */
    public static String getBytesMd5(byte[] bytes) {
        if (bytes == null) {
            return null;
        }

        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(bytes);
            return bytesToHex(digest.digest());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }


}
