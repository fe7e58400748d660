/*
 * Turns a string into its MD5 digest as 32 lowercase hex characters.
 */
package tv.athena.live.videoeffect.api.util

import java.math.BigInteger
import java.security.MessageDigest

object MD5Util {
    fun md5Hex(src: String?): String {
        // Null and empty input both give the literal text "null", not a hash.
        if (src.isNullOrEmpty()) return "null"
        try {
            val bmsDigest = MessageDigest.getInstance("MD5")
            bmsDigest.update(src.toByteArray())
            val digestBytes: ByteArray = bmsDigest.digest()
            val bigInt = BigInteger(1, digestBytes)
            // BigInteger drops leading zero digits, so a digest starting with byte 0x0f prints 31
            // characters and gets padded back to 32.
            var algorithmString = bigInt.toString(16)
            while (algorithmString.length < 32) {
                algorithmString = "0$algorithmString"
            }
            return algorithmString
        } catch (e: Exception) {
        }
        // Reached only if hashing throws; the input comes back unchanged.
        return src
    }
}
