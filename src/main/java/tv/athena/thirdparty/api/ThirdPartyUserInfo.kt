/*
 * Holds the profile a third-party login returns: token, open id, name, gender, avatar Uri and
 * extra info, each nullable and fixed at construction, plus a mutable code that starts as an empty
 * string.
 */
package tv.athena.thirdparty.api

import android.net.Uri

class ThirdPartyUserInfo(
        val token: String?,
        val openId: String?,
        val userName: String?,
        val gender: Int?,
        val headerUri: Uri?,
        val extInfo: String?) {

    var code: String = ""

    override fun toString(): String {
        return "ThirdPartyUserInfo(" +
                "token='$token', " +
                "code='$code', " +
                "openId='$openId', " +
                "userName='$userName', " +
                "gender=$gender, " +
                "headerUri=$headerUri, " +
                "extInfo=$extInfo)"
    }

}
