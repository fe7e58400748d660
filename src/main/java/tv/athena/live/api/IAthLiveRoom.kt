/*
 * Declares the contract for a live room: set the user id, join with activeOn, leave with
 * activeOff, look up or lazily load component APIs, and destroy. Nested classes hold the init and
 * join parameters, the join-state enum and the join result with its success and failure codes.
 */
package tv.athena.live.api

import androidx.annotation.Keep
import tv.athena.live.base.arch.IComponentApi

@Keep
interface IAthLiveRoom {

    fun updateUid(uid: Long)
    fun getLiveRoomDataModel(): LiveRoomDataModel
    /**
     * joinParams is a loosely typed map and may be null. The callback defaults to null, so a
     * caller may join without receiving a JoinResult.
     */
    fun activeOn(joinParams: HashMap<String, Any>?, callback: IDataCallback<JoinResult>? = null)
    fun activeOff()
    fun <T : IComponentApi> getLiveRoomComponentApi(apiClass: Class<T>?): T?
    fun lazyLoadComponents(config: ComponentConfig)
    fun destroy()

    @Keep
    class AthLiveRoomInitParams {
        var uid: Long? = null
        var roomId: String? = null
        var componentConfig: ComponentConfig? = null
        override fun toString(): String {
            return "AthLiveRoomInitParams(uid=${uid}, " +
                    "roomId=${roomId}, " + "componentConfig=${componentConfig})"
        }
    }

    @Keep
    enum class JoinStatus {
        JOINING,  //正在加入房间的状态
        JOINED,  //房间加入成功的状态
        UN_JOIN //房间没有加入的状态
    }


    @Keep
    class AthJoinParams {
        /**
         * uid defaults to 0 and sid to an empty string, while every other field here is nullable.
         * In toString, sid is the only value wrapped in quotes.
         */
        var uid: Long = 0L
        var userName: String? = null
        var sid: String = ""
        var password: String? = null
        var token: String? = null
        var positionToken: String? = null
        var extend: String? = null
        var extendMap: HashMap<String, Any>? = null

        override fun toString(): String {
            return "AthJoinParams(" +
                    "uid=${uid}, " +
                    "userName=${userName}, " +
                    "sid='${sid}', " +
                    "password=${password}, " +
                    "token=${token}, " +
                    "positionToken=${positionToken}, " +
                    "extend=${extend}, " +
                    "extendMap=${extendMap})"
        }
    }

    @Keep
    open class JoinResult {
        /**
         * A non-null code is meant to be compared with RES_SUC or RES_FAI. JoinResult is open, so
         * subclasses can carry extra result data.
         */
        var code: Int? = null
        var args: Any? = null
        var sid: String? = null
        var subSid: String? = null

        companion object {
            /**
             * 加入房间成功的code
             */
            const val RES_SUC = 0

            /**
             * 加入房间失败的code
             */
            const val RES_FAI = 1
        }
    }
}
