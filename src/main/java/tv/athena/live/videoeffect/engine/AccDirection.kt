package tv.athena.live.videoeffect.engine

import tv.athena.live.videoeffect.api.CLOCKWISE_ANGLE

/**
 * Which way up the device is held, as the engine reads it from the accelerometer; each direction is a clockwise
 * rotation of the frame.
 */
enum class AccDirection(val angle: CLOCKWISE_ANGLE) {
    Up(CLOCKWISE_ANGLE.Deg0),
    Right(CLOCKWISE_ANGLE.Deg90),
    Down(CLOCKWISE_ANGLE.Deg180),
    Left(CLOCKWISE_ANGLE.Deg270);

    fun toClockwiseAngle(): CLOCKWISE_ANGLE = angle
}
