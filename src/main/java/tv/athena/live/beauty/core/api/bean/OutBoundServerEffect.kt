/*
 * Effect entry with an id, optional thumbnails and a mutable name.
 */
package tv.athena.live.beauty.core.api.bean

data class OutBoundServerEffect(
    val id: Int, val thumb: String?, val selectedThumb: String?,
    var name: String, val normalThumb: String?
)
