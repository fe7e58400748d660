/*
 * Contract for saving and reading detailed UserInfo by uid; saving accepts null.
 */
package com.duowan.basesdk.userapi

import com.duowan.basesdk.userapi.data.UserInfo

interface IUserDbCore {

    /**
     * 查询详细用户信息
     */
    suspend fun queryDetailUserInfo(uid : Long): UserInfo?

    /**
     * 保存详细用户信息
     */
    fun saveDetailUserInfo(userInfo: UserInfo?)

}
