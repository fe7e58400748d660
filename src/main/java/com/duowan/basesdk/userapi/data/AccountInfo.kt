/*
 * Holds one signed-in account both as a row of the Auth_AccountInfo ORMLite table, keyed by uid,
 * and as a Serializable value. The column names come from the companion constants, so queries can
 * use the same strings. The init block resets every new instance before any constructor body runs.
 * The copy constructor then overwrites those defaults field by field.
 */
package com.duowan.basesdk.userapi.data

import com.duowan.basesdk.userapi.LoginType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

import java.io.Serializable

@DatabaseTable(tableName = "Auth_AccountInfo")
class AccountInfo : Serializable {

    @DatabaseField(columnName = UID, id = true)
    var uid : Long = 0

    @DatabaseField(columnName = LOGIN_TYPE)
    var loginType : LoginType ?= null

    @DatabaseField(columnName = LOGIN_TIME)
    var loginTime : Long = 0

    @DatabaseField(columnName = RESERVE_1)
    var reserve1 : String?= null

    @DatabaseField(columnName = RESERVE_2)
    var reserve2 : String ?= null

    @DatabaseField(columnName = AVATAR_URL)
    var avatar : String ?= null

    @DatabaseField(columnName = NICKNAME)
    var nickName : String ?= null

    /**
     * 是否是新用户
     */
    @DatabaseField(columnName = IS_NEW_USER)
    var isNewUser: Boolean = false

    init {
        // This runs after the property initializers, so a fresh object ends with loginType set to
        // LoginType.None rather than null.
        reset()
    }

    /**
     * Restores the logged-out defaults, but leaves isNewUser unchanged.
     */
    fun reset() {
        uid = 0
        loginType = LoginType.None
        loginTime = 0
        reserve1 = null
        reserve2 = null
        avatar = null
        nickName = null
    }

    /**
     * Leaves out the reserve fields, avatar and isNewUser.
     */
    override fun toString(): String {
        return "AccountInfo{" +
                "uid=" + uid +
                ", loginType=" + loginType +
                ", loginTime=" + loginTime +
                ", nickName='" + nickName + '\''.toString() +
                '}'.toString()
    }

    constructor()

    constructor(accountInfo: AccountInfo) {
        this.uid = accountInfo.uid
        this.loginType = accountInfo.loginType
        this.loginTime = accountInfo.loginTime
        this.reserve1 = accountInfo.reserve1
        this.reserve2 = accountInfo.reserve2
        this.avatar = accountInfo.avatar
        this.nickName = accountInfo.nickName
        this.isNewUser = accountInfo.isNewUser
    }

    companion object {

        const val UID = "uid"
        const val LAST_UID = "last_uid"
        const val LOGIN_TYPE = "loginType"
        const val LOGIN_TIME = "loginTime"
        const val RESERVE_1 = "reserve1"
        const val RESERVE_2 = "reserve2"
        const val AVATAR_URL = "avatar"
        const val NICKNAME = "nickName"
        const val IS_NEW_USER = "isNewUser"
    }
}
