/*
 * Mutable holder of three strings: from starts as fromDefault, the companion's constants being its
 * defined tags, while extra and payload start empty.
 */
package com.duowan.companion.webview.event

class NativeToH5orRNJsEvent {
    var from: String = fromDefault
    var extra: String = ""
    var payload: String = ""

    companion object{
        const val fromDefault = "from_default"
        const val fromRnYYpBridge = "from_rnYYpBridge"
        const val fromJustRnEvent = "from_just_rn_event"
        const val fromOnLoginSucceed = "from_onLoginSucceed"
        const val fromOnRechargeEvent = "from_onRechargeEvent"

    }
}
