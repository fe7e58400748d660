/*
 * MD5-hashes a string's bytes in the default charset and returns lowercase hex.
 */
package tv.athena.live.beauty.component.common.utils

import java.math.BigInteger
import java.security.MessageDigest

object MD5Utils {
    fun toMd5(input: String): String {
        val bytes = input.toByteArray()
        val md = MessageDigest.getInstance("MD5")
        val result = md.digest(bytes)
        var output = BigInteger(1, result).toString(16)
        // BigInteger drops leading zeros, so a digest starting with byte 0x0f prints 31 chars;
        // this pads back to 32.
        while (output.length < 32) {
            output = "0$output"
        }
        return output
    }
}
