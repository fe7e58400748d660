/*
 * Stores a user's profile both as a row of the User_UserInfo ORMLite table, keyed by uid, and as a
 * Serializable value. The column names come from the companion constants, except nickAuditState,
 * whose column takes the field name. A fresh object has uid 0, nickname times -1 and audit state
 * NONE.
 */
package com.duowan.basesdk.userapi.data

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

import java.io.Serializable

@DatabaseTable(tableName = "User_UserInfo")
class UserInfo : Serializable {

    @DatabaseField(columnName = UPDATE_NICK_TIMES)
    var updateNickTimes : Int = -1

    @DatabaseField(columnName = USER_ID_FIELD, id = true)
    var uid : Long = 0

    /**
     * Stays NONE until a stored or assigned state replaces it.
     */
    @DatabaseField
    var nickAuditState : AuditState = AuditState.NONE

    @DatabaseField(columnName = NICK_NAME_FIELD)
    var nickName : String ?= null

    override fun toString(): String {
        return "UserInfo(uid=$uid, nickName=$nickName, nickAuditState=$nickAuditState, avatar=$avatar, updateNickTimes=$updateNickTimes)"
    }

    @DatabaseField(columnName = AVATAR_URL_FIELD)
    var avatar : String ?= null

    companion object {

        const val USER_ID_FIELD = "uid"
        const val NICK_NAME_FIELD = "nickName"
        const val AVATAR_URL_FIELD = "avatar"
        const val UPDATE_NICK_TIMES = "updateNickTimes"
    }
}
