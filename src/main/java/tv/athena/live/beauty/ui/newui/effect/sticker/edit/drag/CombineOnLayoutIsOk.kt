package tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag

/**
 * Returns value only after layout is done (layoutIsOk true); otherwise null.
 */
internal suspend fun <T> combineOnLayoutIsOk(value: T, layoutIsOk: Boolean) = if (layoutIsOk) {
    value
} else {
    null // 只有layout完成，才能进行后续操作
}
