/*
 * True only for the failed or in-progress states: AUDITFAIL, AUDITING and UPLOADING.
 */
@file:JvmName("MineItemStateKt")

package tv.athena.live.beauty.ui.matting.model

/**
 * 审核失败，上传中，审核中
 */
fun MineItemState.isUnfinished(): Boolean {
    return this == MineItemState.AUDITFAIL ||
            this == MineItemState.AUDITING ||
            this == MineItemState.UPLOADING
}
