/*
 * Mutable data holder for a typed bubble message with optional JSON extras.
 */
package tv.athena.live.beauty.core.api.bean

data class EntryBubbleInfo(var type: String, var messgae: String, var expandJson: String?) {

    override fun toString(): String {
        return "EntryBubbleInfo(type='$type', messgae='$messgae', expandJson=$expandJson)"
    }
}
