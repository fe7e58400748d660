/*
 * Public facade that forwards message posts and observer subscribe and unsubscribe calls to
 * SlyBridge, which holds the registrations and dispatches.
 */
package tv.athena.core.sly

class Sly {
    companion object {

        /**
         * 此接口只能发送自定义的消息类型
         */
        fun postMessage(message: SlyMessage) {
            SlyBridge.sendMessage(message)
        }


        fun subscribe(observer: Any): Boolean {
            return SlyBridge.subscribe(observer)
        }

        fun unSubscribe(observer: Any): Boolean {
            return SlyBridge.unSubscribe(observer)
        }
    }
}
