/*
 * Immutable pair of a default flag and an optional image URL.
 */
package tv.athena.live.beauty.core.api.bean

class EntryInfo(val isDefault: Boolean, val imageUrl: String?) {

    override fun toString(): String {
        return "EntryInfo(isDefault=$isDefault, imageUrl=$imageUrl)"
    }
}
