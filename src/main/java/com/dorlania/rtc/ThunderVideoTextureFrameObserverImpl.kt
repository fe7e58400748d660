/*
 * Runs one GL pass per SDK texture frame. The incoming texture (2D or external OES) is drawn into
 * an RGBA offscreen texture, BeautyManagerProxy processes it into a second texture, and the result
 * is drawn into whichever framebuffer was bound before. onInit must run first on the GL thread to
 * create the textures, framebuffer, shader programs and vertex data; until then, onDraw returns
 * without drawing. onOutputSizeChanged only records the new size, and the next onDraw resizes both
 * textures to match. onDestroy releases the beauty renderer and the GL objects.
 */
package com.dorlania.rtc

import android.opengl.GLES11Ext
import android.opengl.GLES20
import com.valvatec.camera.BeautyManagerProxy
import com.valvatec.camera.utils.FrameLog
import com.pelmezo.livesdk.video.ThunderVideoFrame
import com.pelmezo.livesdk.video.VideoTextureFrameObserver
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.IntBuffer
import tv.athena.klog.api.KLog
import tv.athena.live.videoeffect.api.bean.EffectTexture
import tv.athena.live.videoeffect.api.util.LogWrapper
import tv.athena.live.videoeffect.api.util.OpenGlUtil
import tv.athena.live.videoeffect.engine.Drawable2d
import tv.athena.live.videoeffect.engine.gl.GLShaderProgram
import tv.athena.live.videoeffect.engine.gl.GLTexture

class ThunderVideoTextureFrameObserverImpl : VideoTextureFrameObserver() {

    companion object {
        private const val TAG = "VideoTextureFrameObserver"
    }

    private var inputTexture: GLTexture? = null
    private var outputTexture: GLTexture? = null

    /**
     * 纹理类型
     */
    private var textureTarget = 0

    /**
     * 输出宽
     */
    private  var outputWidth = 0
    /**
     * 输出高度
     */
    private    var outputHeight = 0
    /**
     * Holds the single framebuffer id made in onInit for rendering into inputTexture. While it is
     * null, onDraw skips every frame.
     */
    private var frameBufferIds: IntBuffer? = null

    /**
     * 原来的frameBuffer
     */
    private var previousFrameBufferIds: IntBuffer? = null
    /**
     * frameProgram samples the SDK's texture with the shader picked in onInit. rectProgram samples
     * a 2D texture for the final pass.
     */
    private var frameProgram: GLShaderProgram? = null
    private var rectProgram: GLShaderProgram? = null

    /**
     * Feeds two floats per vertex for position and texture coordinate from tightly packed buffers
     * (stride 0), then draws four vertices as a triangle strip. Both attributes are disabled
     * afterwards so the next program starts with none enabled.
     */
    private fun drawQuad(
        shader: GLShaderProgram,
        cubeBuffer: FloatBuffer,
        textureBuffer: FloatBuffer
    ) {
        // Rewinding makes the attribute data start at the first vertex, even if the buffer was
        // read or written before.
        cubeBuffer.position(0)
        shader.setVertexAttribPointer(
            "aPosition", 2,
            GLES20.GL_FLOAT, false,
            0, cubeBuffer
        )
        textureBuffer.position(0)
        shader.setVertexAttribPointer(
            "aTextureCoord", 2,
            GLES20.GL_FLOAT, false, 0, textureBuffer
        )
        // Draw the rect.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        shader.disableVertexAttribArray("aPosition")
        shader.disableVertexAttribArray("aTextureCoord")
    }

    /**
     * Eight floats, two per corner, span clip space from -1 to 1 in strip order, so the two
     * triangles share one diagonal.
     */
    private val cubeCoords = floatArrayOf(
        -1.0f,
        -1.0f,  // 0 bottom left
        1.0f,
        -1.0f,  // 1 bottom right
        -1.0f,
        1.0f,  // 2 top left
        1.0f,
        1.0f
    ) // 3 top right

    /**
     * Position passes straight through; only the xy of the texture coordinate reaches the fragment
     * stage.
     */
    private val vertexShader = "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTexCoord;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "   gl_Position = aPosition;\n" +
            "   vTexCoord = aTextureCoord.xy;\n" +
            "}"

    private val fragmentShader = "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform sampler2D uTexture0;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "   vec4 color = texture2D(uTexture0, vTexCoord);\n" +
            "   gl_FragColor = color; //vec4(color.y, color.y, color.y, 1.0);\n" +
            "}"

    private val rectVertexShader = "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTexCoord;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "   gl_Position = aPosition;\n" +
            "   vTexCoord = aTextureCoord.xy;\n" +
            "}"

    private val rectFragmentShader = "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform sampler2D uTexture0;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "   vec4 color = texture2D(uTexture0, vTexCoord);\n" +
            "   gl_FragColor = color; //vec4(color.y, color.y, color.y, 1.0);\n" +
            "}"

    /**
     * External OES textures cannot be sampled with sampler2D. This variant needs the extension
     * directive and samplerExternalOES.
     */
    private val externalFragmentShader = "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform samplerExternalOES uTexture0;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "vec4 color = texture2D(uTexture0, vTexCoord);\n" +
            "   gl_FragColor = color; //vec4(color.y, color.y, color.y, 1.0);\n" +
            "}"

    private val rectDrawableLazy = lazy { Drawable2d(Drawable2d.Prefab.FULL_RECTANGLE) }
    private fun getRectDrawable(): Drawable2d = rectDrawableLazy.value
    /**
     * GL client-side arrays need a direct, native-order buffer: 8 floats × 4 bytes = 32 bytes.
     */
    private val vertexBufferLazy = lazy {
        ByteBuffer.allocateDirect(cubeCoords.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
    }
    private fun getVertexBuffer() = vertexBufferLazy.value

    /**
     * The textures are nulled after being destroyed, so any later onDraw takes the early return.
     */
    override fun onDestroy() {
        BeautyManagerProxy.onDestroyRender()
        frameBufferIds?.let {
            GLES20.glDeleteFramebuffers(1, it)
        }
        inputTexture?.destroy()
        outputTexture?.destroy()
        inputTexture = null
        outputTexture = null

        frameProgram?.destroy()
        rectProgram?.destroy()
    }

    override fun onDraw(videoFrame: ThunderVideoFrame?) {
        // The fields are copied to locals so the null checks below smart-cast and stay consistent
        // for the whole frame.
        val inputTexture = this.inputTexture
        val outputTexture = this.outputTexture
        val frameBufferIds = this.frameBufferIds
        val previousFrameBufferIds = this.previousFrameBufferIds
        val textureCoord = videoFrame?.mTextureCoord
        // The frame is skipped without drawing before onInit, after onDestroy, or when a frame has
        // no texture coordinates.
        if (inputTexture == null || outputTexture == null
            || frameBufferIds == null
            || previousFrameBufferIds == null
            || textureCoord == null
            || videoFrame == null
        ) {
            return
        }

        // Example: after onOutputSizeChanged(1080, 1920), the next frame finds width != 1080 and
        // resizes both textures to 1080x1920 RGBA before drawing.
        if (inputTexture.width != outputWidth
            || inputTexture.height != outputHeight
        ) {
            LogWrapper.logInfo("OfpVideoEffectEngine", "onDraw: size change, rebuild input output texture")
            inputTexture.resize(outputWidth, outputHeight, GLES20.GL_RGBA)
            outputTexture.resize(outputWidth, outputHeight, GLES20.GL_RGBA)
            LogWrapper.logInfo("OfpVideoEffectEngine", "mInputTexture=$inputTexture")
            LogWrapper.logInfo("OfpVideoEffectEngine", "mOutputTexture=$outputTexture")
        }

        // Saves the caller's framebuffer so it can be restored below. Without this, the final draw
        // would land in the offscreen target.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previousFrameBufferIds)

        inputTexture.bindFrameBuffer(frameBufferIds[0])

        // Clears to opaque black so pixels the quad does not cover hold no stale content.
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)

        frameProgram?.run {
            useProgram()
            // Samples the SDK's own texture on unit 0 with its real target. The frame's
            // mTextureCoord supplies the per-frame texture transform for this copy.
            setUniformTexture("uTexture0", 0, videoFrame.mTextureId, this@ThunderVideoTextureFrameObserverImpl.textureTarget)
            drawQuad(this, getVertexBuffer(), textureCoord)
        }

        // Both textures carry the frame's mIndex, the same index the capture observer sends with
        // the YUV buffer.
        val inputEffectTexture = EffectTexture(
            inputTexture.textureId,
            inputTexture.textureTarget,
            inputTexture.format,
            inputTexture.width,
            inputTexture.height,
            videoFrame.mIndex
        )

        // Both the output size and the input size come from the resized textures.
        val outputEffectTexture = EffectTexture(
            outputTexture.textureId,
            outputTexture.textureTarget,
            outputTexture.format,
            outputTexture.width,
            outputTexture.height,
            videoFrame.mIndex
        )
        FrameLog.logDebug(TAG, "onDraw")
        BeautyManagerProxy.processEffectTexture(inputEffectTexture, outputEffectTexture)

        // The final draw below samples inputTexture.textureId after this call runs on the pair.
        OpenGlUtil.swapTextureIds(inputTexture, outputTexture)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previousFrameBufferIds[0])

        // The viewport is reset to the output size for the pass into the restored framebuffer.
        GLES20.glViewport(0, 0, outputWidth, outputHeight)
        rectProgram?.run {
            useProgram()
            setUniformTexture(
                "uTexture0", 0,
                inputTexture.textureId,
                inputTexture.textureTarget
            )

            // Uses the full-rectangle geometry and its own texture coordinates instead of the
            // frame's transform.
            drawQuad(
                this,
                getRectDrawable().vertexArray,
                getRectDrawable().texCoordArray
            )
        }
        GLES20.glBindTexture(this@ThunderVideoTextureFrameObserverImpl.textureTarget, 0)
    }

    override fun onInit(textureTarget: Int, outputWidth: Int, outputHeight: Int) {
        KLog.info(TAG, "onInit $outputWidth, $outputHeight")
        this.outputWidth = outputWidth
        this.outputHeight = outputHeight
        this.textureTarget = textureTarget

        inputTexture = GLTexture(GLES20.GL_TEXTURE_2D)
        outputTexture = GLTexture(GLES20.GL_TEXTURE_2D)

        // put() leaves the position at the end, so it is reset to 0 before the first draw reads
        // the buffer.
        getVertexBuffer().put(cubeCoords).position(0)
        frameBufferIds = IntBuffer.allocate(1)
        previousFrameBufferIds = IntBuffer.allocate(1)
        GLES20.glGenFramebuffers(1, frameBufferIds!!)

        // The fragment shader follows the SDK's texture target: external OES gets the
        // samplerExternalOES variant, and any other target gets sampler2D.
        frameProgram = GLShaderProgram().also { program ->
            if (textureTarget == GLES11Ext.GL_TEXTURE_EXTERNAL_OES) {
                program.createProgram(vertexShader, externalFragmentShader)
            } else {
                program.createProgram(vertexShader, fragmentShader)
            }
        }

        rectProgram = GLShaderProgram().also { program ->
            program.createProgram(rectVertexShader, rectFragmentShader)
        }

        // Asynchronous mode is selected before the beauty renderer is initialised.
        BeautyManagerProxy.useSyncMode(false)
        BeautyManagerProxy.onInitRender()
    }

    /**
     * Only stores the size. The textures are resized lazily by the size check in onDraw.
     */
    override fun onOutputSizeChanged(width: Int, height: Int) {
        super.onOutputSizeChanged(width, height)
        KLog.info(TAG, "onOutputSizeChanged $width, $height")
        this.outputWidth = width
        this.outputHeight = height
    }


}
