package tv.athena.live.videoeffect.api

/**
 * The clockwise rotation of the captured picture, in degrees.
 */
enum class CLOCKWISE_ANGLE(val value: Int) {
    Deg0(0),
    Deg90(90),
    Deg180(180),
    Deg270(270)
}
