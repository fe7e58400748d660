package tv.athena.live.beauty.core.framewrok

/**
 * The PK (battle) state of the live room: none, or a joy PK.
 */
enum class PKType {
    None,
    JoyPK
}
