/*
 * Carries the group id of an emoji page that needs updating.
 */
package tv.athena.live.beauty.ui.business.effect.data

data class EmojiViewPageUpdateInfo(
    /**
     * emoji分组标识
     */
    var groupBid: String?
)
