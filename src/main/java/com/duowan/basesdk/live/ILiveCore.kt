package com.duowan.basesdk.live

import com.google.protobuf.nano.InvalidProtocolBufferNanoException

/**
 * 直播核心
 */
interface ILiveCore {

    /**
     * 初始化
     */
    fun initialize()

    /**
     * 释放资源
     */
    fun release()

    /**
     * 是否已经初始化
     */
    fun isInitialized(): Boolean

    /**
     * 增加事件监听器
     */
    fun addEventListener(value: ILiveEvent)

    /**
     * 删除事件监听器
     */
    fun removeEventListener(value: ILiveEvent)

    /**
     * 获取授权 Token
     */
    @Throws(InvalidProtocolBufferNanoException::class)
    suspend fun fetchAuthToken(): AuthToken?

    /**
     * 清理信息
     */
    fun clearState()

    /**
     * 判断是否在直播中
     *
     * @return true 在直播
     * @return false 不在直播
     */
    fun isLiving(): Boolean

    /**
     * 判断是否在邀请中
     *
     * @return true 已邀请
     * @return false 没有邀请
     */
    fun isInvited(): Boolean

    /**
     * 获取当前状态
     *
     * @return 当前状态
     */
    fun getStatus(): LiveStatus

    /**
     * 进入直播间
     */
    fun startLive()

    /**
     * 退出直播间
     */
    fun stopLive()

    /**
     * 取消邀请
     */
    fun cancelInvite()

}
