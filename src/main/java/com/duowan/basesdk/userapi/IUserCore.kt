/*
 * Contract for looking up user profiles through the cache, the local database and the server,
 * changing nicknames, and exposing the current user's info as a StateFlow. Every lookup can return
 * null, so callers must handle a missing user. Failures can be told apart by the error codes
 * below.
 */
package com.duowan.basesdk.userapi

import com.duowan.basesdk.userapi.data.ModUserInfo
import com.duowan.basesdk.userapi.data.UserInfo
import kotlinx.coroutines.flow.StateFlow

interface IUserCore {
    /**
     * 获取用户信息，先去查数据库，查不到再去查网络
     */
    suspend fun queryUserInfoLocalFirst(uid: Long): UserInfo?

    /**
     * 查询用户详细信息，仅仅只根据uid
     */
    suspend fun queryUserInfoFromServer(uid: Long): UserInfo?

    /**
     * 从内存中获取用户信息
     */
    fun getUserInfoFromCache(uid: Long): UserInfo?

    /**
     * 当前用户信息
     */
    val currentUserInfo: StateFlow<UserInfo?>

    /**
     * 修改用户信息
     */
    suspend fun modifyUserInfo(uid : Long, nickName: String): ModUserInfo?

    /**
     * 修改用户信息，带类型参数
     */
    suspend fun modifyUserInfo(uid: Long, nickName: String,type: String?): ModUserInfo?

    /**
     * 释放
     */
    fun release()

    companion object {
        /**
         * 请求失败错误码
         */
        const val REQ_FAILED = 100000

        /**
         * 输入uid和当前uid不一致
         */
        const val UID_NO_MATCH = 100001
    }
}
