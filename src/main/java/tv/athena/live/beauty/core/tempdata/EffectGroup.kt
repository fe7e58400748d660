/*
 * Holds one server-side effect group: its effects plus a JSON text of extra settings. The effect
 * list and the gesture description are both filled lazily on first read and stored back into
 * private fields, so later reads get the same values. equals and hashCode are written by hand over
 * the constructor fields only. They leave out effectGroupType and the cached description.
 * toSimpleString relies on the list formatter to log the group together with its items.
 */
package tv.athena.live.beauty.core.tempdata

import androidx.annotation.Keep
import org.json.JSONObject
import tv.athena.live.beauty.utils.LogWrapper

@Keep
data class EffectGroup(
    val id: Int,
    val bid: String?,
    var name: String,
    val groupExpandJson: String?,
    val thumb: String?,
    val selectedThumb: String?,
    val categoryGroupId: String?,
    val groupOrder: String?,
    val typeName: String?,
    private var emoticons: List<ServerEffect>?
) {
    /**
     * Set after construction and not compared in equals, hashed in hashCode or printed in
     * toSimpleString.
     */
    var effectGroupType: String? = null

    private var cachedGestureDesc: String? = null

    // Reads the "desc" field of groupExpandJson, "" when missing or malformed
    private fun parseGestureDesc(): String {
        return  try {
            // The length check keeps an empty string away from JSONObject. optString gives "" when
            // "desc" is absent, so {"desc":"wave"} yields "wave" and {} yields "".
            groupExpandJson?.takeIf { it.length > 0 }?.let { JSONObject(it).optString("desc") }
        } catch (e: java.lang.Exception) {
            LogWrapper.info("EffectParse", "parse gesture desc json error")
            ""
        } ?: ""
    }

    /**
     * A null list is replaced once by an empty mutable list that is stored back. Because equals
     * and hashCode read the field directly, they see that empty list after the first access.
     */
    val emoticonsList: List<ServerEffect> get() {
        var tList = emoticons
        if (tList == null) {
            tList = mutableListOf()
            emoticons = tList
        }
        return tList
    }

    /**
     * The parse result is never null, so the cache is filled on the first read even when the JSON
     * is bad. Parsing therefore runs at most once per instance.
     */
    val gestureDesc: String get() {
        var tDesc = cachedGestureDesc
        if(tDesc == null) {
            tDesc = parseGestureDesc()
            cachedGestureDesc = tDesc
        }
        return tDesc
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EffectGroup) return false

        if (id != other.id) return false
        if (bid != other.bid) return false
        if (name != other.name) return false
        if (groupExpandJson != other.groupExpandJson) return false
        if (thumb != other.thumb) return false
        if (selectedThumb != other.selectedThumb) return false
        if (categoryGroupId != other.categoryGroupId) return false
        if (groupOrder != other.groupOrder) return false
        if (typeName != other.typeName) return false
        if (emoticons != other.emoticons) return false

        return true
    }

    /**
     * Uses the same fields as equals, with each null field adding 0, so equal groups produce equal
     * hashes.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + (bid?.hashCode() ?: 0)
        result = 31 * result + name.hashCode()
        result = 31 * result + (groupExpandJson?.hashCode() ?: 0)
        result = 31 * result + (thumb?.hashCode() ?: 0)
        result = 31 * result + (selectedThumb?.hashCode() ?: 0)
        result = 31 * result + (categoryGroupId?.hashCode() ?: 0)
        result = 31 * result + (groupOrder?.hashCode() ?: 0)
        result = 31 * result + (typeName?.hashCode() ?: 0)
        result = 31 * result + (emoticons?.hashCode() ?: 0)
        return result
    }

    fun toSimpleString(): String {
        // Prints items=null when the list was never passed in and emoticonsList was never read.
        return "EG(id=$id, bid=$bid, name=$name, typeName=$typeName, items=${emoticons?.serverEffectsToString()})"
    }
}
