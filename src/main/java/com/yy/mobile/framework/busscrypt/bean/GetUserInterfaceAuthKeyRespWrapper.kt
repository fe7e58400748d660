package com.yy.mobile.framework.busscrypt.bean

/**
 * The server's answer to the logged-in user's request for the key of the encrypted interfaces:
 * `{code, message, data: {uid, authKey}}`, code 0 on success.
 */
class GetUserInterfaceAuthKeyRespWrapper {
    var code: Int = -1
    var message: String? = null
    var data: GetUserInterfaceAuthKeyResp? = null

    val isSuccess: Boolean
        get() = code == 0 && !data?.authKey.isNullOrEmpty()
}

class GetUserInterfaceAuthKeyResp {
    var uid: Long = 0
    var authKey: String? = null
}
