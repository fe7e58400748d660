package com.valvatec.camera.opengles

import android.opengl.GLES20

/**
 * A GL texture of the given target, size and format, made on the calling GL thread; processYmfTexture hands its
 * id, target and size to the effects engine.
 */
class YMFTexture(
    val textureTarget: Int,
    val width: Int,
    val height: Int,
    val format: Int,
    val textureUnit: Int
) {
    val textureId: Int = IntArray(1).also { ids ->
        GLES20.glActiveTexture(textureUnit)
        GLES20.glGenTextures(1, ids, 0)
        GLES20.glBindTexture(textureTarget, ids[0])
        GLES20.glTexImage2D(textureTarget, 0, format, width, height, 0, format, GLES20.GL_UNSIGNED_BYTE, null)
        GLES20.glBindTexture(textureTarget, 0)
    }[0]
}
