package com.yy.mobile.framework.busscrypt

import android.app.Application
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.framework.busscrypt.bean.GetUserInterfaceAuthKeyRespWrapper
import com.yy.mobile.util.EncryptUtils
import com.yy.mobile.util.json.JsonParser
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.perf.CommonPref

/**
 * Encrypts the bodies of the business interfaces (AES over EncryptUtils). A logged-in user's
 * requests go with the user's own interface key (encKeyType 1) once the server has handed it out;
 * until then, and for guests, the app's key (encKeyType 2).
 */
object YYCrytoCoreManager {

    private const val TAG = "YYCrytoCoreManager"
    private const val PREF_AUTH_KEY = "busscrypt_auth_key"
    private const val PREF_AUTH_UID = "busscrypt_auth_uid"

    @Volatile
    private var authKey: String? = null

    @Volatile
    private var authUid: Long = 0

    /** Loads the key stored for the last user. */
    @JvmStatic
    fun init(application: Application) {
        val pref = CommonPref.getInstance()
        authKey = pref.getString(PREF_AUTH_KEY)
        authUid = pref.getLong(PREF_AUTH_UID, 0L)
        MLog.logInfo(TAG, "init uid=$authUid hasKey=${!authKey.isNullOrEmpty()}")
    }

    @JvmStatic
    fun parseAuthKeyResponse(response: String?): GetUserInterfaceAuthKeyRespWrapper? {
        return JsonParser.fromJsonString(response, GetUserInterfaceAuthKeyRespWrapper::class.java)
    }

    /** Keeps the key of a successful answer for the user it was given to. */
    @JvmStatic
    fun storeAuthKey(resp: GetUserInterfaceAuthKeyRespWrapper?) {
        if (resp == null || !resp.isSuccess) {
            MLog.logError(TAG, "storeAuthKey failed code=${resp?.code} msg=${resp?.message}")
            return
        }
        val data = resp.data!!
        authKey = data.authKey
        authUid = data.uid
        CommonPref.getInstance().putString(PREF_AUTH_KEY, data.authKey)
        CommonPref.getInstance().putLong(PREF_AUTH_UID, data.uid)
    }

    private fun currentKey(): String {
        val key = authKey
        if (LoginUtil.isLoggedIn() && authUid == LoginUtil.getLoggedUid() && !key.isNullOrEmpty()) {
            return key
        }
        return EncryptUtils.getEncryptKey()
    }

    @JvmStatic
    fun encrypt(plain: String): String {
        return EncryptUtils.encryptWithKey(plain, currentKey())
    }

    @JvmStatic
    fun decrypt(cipher: String?): String? {
        return EncryptUtils.decryptWithKey(cipher, currentKey())
    }
}
