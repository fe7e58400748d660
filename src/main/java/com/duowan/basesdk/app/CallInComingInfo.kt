/*
 * Holds an incoming call's settings as nullable private fields read through getters. The creation
 * time is stamped with the current time when none is passed.
 */
package com.duowan.basesdk.app

/** 呼叫模式 */
data class CallInComingInfo(
    private val accept:Int?,
    private val wxVer:String?,
    private val img:String?,
    private val mode:String?,
    private val createTime:Long = System.currentTimeMillis()
){

    fun  getAcceptValue(): Int? {
              return accept;
    }

    fun getWxVersion(): String? {
            return wxVer;
    }

    fun getImgPath(): String? {
           return img
    }

    fun getModeValue(): String? {
            return mode
    }

    /**
     * Returns true only when mode is exactly "auto"; "manual", null or any other value give false.
     */
    fun isAutoMode(): Boolean {
        if (getModeValue() == "manual") {
            return false
        } else return  getModeValue()  == "auto"

    }

    fun getCreateTimeMillis(): Long {
       return createTime
    }


}
