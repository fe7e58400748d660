package tv.athena.live.beauty.ui.matting.model

/**
 * State of a background the user uploaded: uploading, then under audit, then passed or refused.
 */
enum class MineItemState {
    NONE,
    UPLOADING,
    AUDITING,
    AUDITED,
    AUDITFAIL
}
