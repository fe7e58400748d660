package tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag

/**
 * Returns t only after layout is done (u true); otherwise null.
 */
internal suspend fun <T> combineOnLayoutIsOk(t: T, u: Boolean) = if (u) {
    t
} else {
    null // 只有layout完成，才能进行后续操作
}
