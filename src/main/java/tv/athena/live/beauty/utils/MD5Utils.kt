/*
 * Computes MD5 digests as lowercase hex strings for files and for strings. md5File streams a file
 * through a MessageDigest in 1 KB chunks, while String.md5 hashes the string's UTF-8 bytes in one
 * call. Both turn the 16-byte digest into 32 hex characters through bytesToHexRange. On failure
 * both log the error; md5File then returns null and String.md5 returns an empty string.
 */
package tv.athena.live.beauty.utils

import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest

private fun bytesToHex(bytes: ByteArray?): String? {
    if (bytes != null) {
        return bytesToHexRange(bytes, 0, bytes.size)
    }
    return null
}

private fun bytesToHexRange(bytes: ByteArray?, start: Int, len: Int): String? {
    if (bytes != null && start >= 0 && len >= 0) {
        val strBuilder = StringBuilder(len * 2)
        for (n in start until start + len) {
            // Masking with 0xFF maps a negative byte such as -1 to 255, giving "ff" rather than a
            // sign-extended "ffffffff".
            val tmp = Integer.toHexString(bytes[n].toInt() and 0xFF)
            // Pads one-digit values so each byte takes two characters: 0x0a becomes "0a", not "a".
            if (tmp.length == 1) {
                strBuilder.append("0").append(tmp)
            } else {
                strBuilder.append(tmp)
            }
        }
        return strBuilder.toString()
    }
    return null
}

fun md5File(file: File): String? {
    // A missing file returns null before the stream is opened, so no FileNotFoundException is
    // raised for it.
    if (!file.exists()) return null
    val fis = FileInputStream(file)
    var md: MessageDigest? = null
    try {
        md = MessageDigest.getInstance("MD5")
    } catch (e: Throwable) {
        LogWrapper.error("Md5Utils", "get message digest failed! ", e)
    }

    var md5: String? = null
    if (md != null) {
        try {
            val buff = ByteArray(1024)
            while (true) {
                val len = fis.read(buff)
                // read returns -1 at end of file. The last chunk may be shorter than 1024 bytes,
                // so only the first len bytes go into the digest.
                if (len == -1) {
                    break
                }
                md.update(buff, 0, len)
            }
            val byteArray = md.digest()
            md5 = bytesToHex(byteArray)
        } catch (e: Throwable) {
            LogWrapper.error("Md5Utils", "read failed", e)
        } finally {
            fis.close()
        }
    } else {
        fis.close()
    }
    return md5
}

private fun ByteArray.md5Digest(): String? {
    val md: MessageDigest?
    try {
        md = MessageDigest.getInstance("MD5")
    } catch (e: Throwable) {
        LogWrapper.error("Md5Utils", "get message digest failed! ", e)
        return null
    }

    return try {
        md.update(this)
        val byteArray = md.digest()
        bytesToHex(byteArray)
    } catch (e: Throwable) {
        LogWrapper.error("Md5Utils", "getMD5String failed! ", e)
        null
    }
}

fun String.md5(): String {
    val bytes = this.toByteArray()
    return bytes.md5Digest() ?: ""
}
