package tv.athena.live.videoeffect.engine.gl

import android.opengl.GLES20

/**
 * A GL texture of the given target made on the calling GL thread, sized by resize and drawn into through a frame
 * buffer; the render path hands its id, target, format and size to the effects engine.
 */
class GLTexture(val textureTarget: Int) {

    var textureId: Int = IntArray(1).also { GLES20.glGenTextures(1, it, 0) }[0]
    var width = 0
        private set
    var height = 0
        private set
    var format = GLES20.GL_RGBA
        private set

    fun resize(width: Int, height: Int, format: Int) {
        this.width = width
        this.height = height
        this.format = format
        GLES20.glBindTexture(textureTarget, textureId)
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexImage2D(textureTarget, 0, format, width, height, 0, format, GLES20.GL_UNSIGNED_BYTE, null)
        GLES20.glBindTexture(textureTarget, 0)
    }

    fun bindFrameBuffer(frameBufferId: Int) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId)
        GLES20.glFramebufferTexture2D(
            GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, textureTarget, textureId, 0
        )
    }

    fun destroy() {
        GLES20.glDeleteTextures(1, intArrayOf(textureId), 0)
    }

    override fun toString() = "GLTexture(id=$textureId, target=$textureTarget, ${width}x$height, format=$format)"
}
