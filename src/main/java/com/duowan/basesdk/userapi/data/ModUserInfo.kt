/*
 * Mutable reply to a user info change; the numeric fields default to -1.
 */
package com.duowan.basesdk.userapi.data

data class ModUserInfo(
    var code:Int = -1,

    var message:String? = null,

    var updateNickTimes : Int = -1
)
