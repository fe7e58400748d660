/*
 * Computes SHA-family digests as lowercase hex. File hashing has two routes: getFileSha1 maps the
 * whole file into memory and hashes the mapped buffer, while computeFileDigest streams the file in
 * 1 KB chunks with any named algorithm and backs getPathSha1Hex and verifySha1. String hashing
 * goes through computeStringDigest, which encodes text as UTF-8 and takes the algorithm by name,
 * either from the fixed SHA-1, SHA-256, SHA-384 and SHA-512 wrappers or from the caller. The class
 * keeps no mutable state.
 */
package tv.athena.util.encode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

public class SHAUtils {
    private static final String TAG = "SHAUtils";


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
     * Byte 0x0A becomes "0a"; masking keeps a negative byte such as -1 at "ff" instead of
     * "ffffffff".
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
     * bytes to hex string, null for empty input
     *
     * @param bytes
     * @return
     */
    private static String bytesToHexString(byte[] bytes) {
        // Unlike bytesToHex, an empty array yields null rather than an empty string.
        if (bytes == null || bytes.length == 0) {
            return null;
        }

        StringBuilder res = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xff);
            if (hex.length() == 1) {
                res.append('0');
            }

            res.append(hex);
        }

        return res.toString();
    }

    public static boolean verifySha1(String fileName, String sha1) {
        try {
            // Comparison is case-sensitive against lowercase hex; a missing file, null name or
            // unknown algorithm throws inside and is reported as false, as is a null sha1
            // argument.
            return getPathSha1Hex(fileName).equals(sha1);
        } catch (Exception e) {
            return false;
        }
    }

    public static byte[] computeFileDigest(String filename, String algthm) throws Exception {
        InputStream inputStream = new FileInputStream(filename);
        try {
            byte[] buffer = new byte[1024];
            MessageDigest md5 = MessageDigest.getInstance(algthm);
            int read;
            // read returns -1 only at end of stream; the read > 0 guard skips zero-length reads,
            // so only bytes actually read enter the digest.
            do {
                read = inputStream.read(buffer);
                if (read > 0)
                    md5.update(buffer, 0, read);
            } while (read != -1);
            return md5.digest();
        } finally {
            inputStream.close();
        }
    }

    private static String computeStringDigest(String message, String type) {
        // An empty message returns null instead of the digest of zero bytes, as does a null or
        // empty algorithm name; an unknown name is caught below and also gives null.
        if (message == null || message.length() == 0 || type == null || type.length() == 0) {
            return null;
        }

        try {
            MessageDigest messageDigest = MessageDigest.getInstance(type);
            messageDigest.update(message.getBytes("UTF-8"));
            return bytesToHexString(messageDigest.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 计算文件SHA-1哈希值
     *
     * @param file 需要计算哈希值的文件
     * @return 文件的哈希值，若文件不存在会返回null
     * @throws IOException
     */
    public static String getFileSha1(File file) throws IOException {

        if (file == null || !file.exists()) {
            return null;
        }
        FileInputStream is = new FileInputStream(file);
        FileChannel ch = is.getChannel();
        MappedByteBuffer bb;
        try {
            // If mapping fails the stream is closed here and the exception rethrown, since the
            // later finally block is not yet in reach.
            bb = ch.map(FileChannel.MapMode.READ_ONLY, 0, file.length());
        } catch (IOException | RuntimeException e) {
            is.close();
            throw e;
        }
        String sha1 = null;
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-1");
            // The mapped buffer covers bytes 0 to file.length(), so the whole file is hashed in
            // one update.
            sha.update(bb);
            sha1 = bytesToHex(sha.digest());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sha1;

    }

    /**
     * 计算文件SHA-1哈希值
     *
     * @param path 需要计算哈希值的文件路径
     * @return 文件的哈希值，若文件不存在会返回null
     * @throws IOException
     */
    public static String getPathSha1(String path) throws IOException {
        if (path == null || path.length() == 0) {
            return null;
        }
        return getFileSha1(new File(path));
    }

    public static String getStringDigest(String message, String type) {
        return computeStringDigest(message, type);
    }

    public static String getStringSha1(String message) {
        return computeStringDigest(message, "SHA-1");
    }

    public static String getPathSha1Hex(String path) throws Exception {
        byte[] res = computeFileDigest(path, "SHA1");
        String hex = "";
        for (int i = 0; i < res.length; i++) {
            // Adding 0x100 forces a three-digit result that substring(1) trims to two: byte 0x0A
            // gives 0x10a, "10a", then "0a"; byte -1 masks to 255, giving 0x1ff, "1ff", then "ff".
            hex += Integer.toString((res[i] & 0xFF) + 0x100, 16).substring(1);
        }
        return hex;
    }

    public static String getStringSha256(String message) {
        return computeStringDigest(message, "SHA-256");
    }

    public static String getStringSha384(String message) {
        return computeStringDigest(message, "SHA-384");
    }

    public static String getStringSha512(String message) {
        return computeStringDigest(message, "SHA-512");
    }


}
