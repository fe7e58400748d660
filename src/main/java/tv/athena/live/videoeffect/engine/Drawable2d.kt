package tv.athena.live.videoeffect.engine

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * A shape to draw with a GL program: its vertices and texture coordinates, two floats a vertex, in triangle-strip
 * order, as direct buffers that glVertexAttribPointer reads.
 */
class Drawable2d(shape: Prefab) {

    enum class Prefab { FULL_RECTANGLE }

    val vertexArray: FloatBuffer
    val texCoordArray: FloatBuffer

    init {
        when (shape) {
            Prefab.FULL_RECTANGLE -> {
                vertexArray = floatBuffer(floatArrayOf(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f))
                texCoordArray = floatBuffer(floatArrayOf(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f))
            }
        }
    }

    private fun floatBuffer(coords: FloatArray): FloatBuffer =
        ByteBuffer.allocateDirect(coords.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().apply {
            put(coords)
            position(0)
        }
}
