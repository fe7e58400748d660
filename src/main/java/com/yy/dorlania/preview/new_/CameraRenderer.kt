/*
 * Draws camera frames from a SurfaceTexture onto a quad that fills the GL view. onSurfaceCreated
 * builds the shader program and an external OES texture, wraps the texture in a new SurfaceTexture
 * and passes it to the onSurfaceCreated callback. Frames written into that SurfaceTexture are
 * latched in onDrawFrame and sampled through its transform matrix. onSurfaceChanged and
 * setPreviewSize both rerun updateVertexCoords. It scales the quad past the view edges so the
 * preview fills the view at its own aspect ratio, cropping the overflow.
 */
package com.yy.dorlania.preview.new_

import android.content.Context
import android.graphics.SurfaceTexture
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.opengl.Matrix
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

class CameraRenderer(
    private val context: Context,
    private val onSurfaceCreated: (SurfaceTexture) -> Unit
) : GLSurfaceView.Renderer {
    private var surfaceTexture: SurfaceTexture? = null
    private var glSurfaceView: GLSurfaceView? = null
    /**
     * The -1 values mark handles not yet created; all are filled in onSurfaceCreated on the GL
     * thread.
     */
    private var programId = -1
    private var textureId = -1
    private var positionHandle = -1
    private var texCoordHandle = -1
    private var mvpMatrixHandle = -1
    private var textureTransformHandle = -1
    private var surfaceWidth = 0
    private var surfaceHeight = 0
    private var previewWidth = 0
    private var previewHeight = 0

    /**
     * Ordered bottom-left, bottom-right, top-left, top-right so GL_TRIANGLE_STRIP draws the quad
     * as two triangles.
     */
    private val vertexCoords = floatArrayOf(
        -1.0f, -1.0f, 0.0f,  // Bottom left
        1.0f, -1.0f, 0.0f,   // Bottom right
        -1.0f, 1.0f, 0.0f,   // Top left
        1.0f, 1.0f, 0.0f     // Top right
    )

    /**
     * Each texture coordinate pairs with the vertex at the same index; the per-frame transform
     * matrix is applied to it in the vertex shader.
     */
    private val textureCoords = floatArrayOf(
        0.0f, 0.0f,  // Bottom left
        1.0f, 0.0f,  // Bottom right
        0.0f, 1.0f,  // Top left
        1.0f, 1.0f   // Top right
    )

    private val vertexShaderCode = """
        attribute vec4 vPosition;
        attribute vec2 vTexCoordinate;
        varying vec2 texCoord;
        uniform mat4 uMVPMatrix;
        uniform mat4 uTextureTransform;
        
        void main() {
            gl_Position = uMVPMatrix * vPosition;
            texCoord = (uTextureTransform * vec4(vTexCoordinate, 0.0, 1.0)).xy;
        }
    """

    /**
     * External OES textures must be sampled with samplerExternalOES, which needs the extension
     * directive.
     */
    private val fragmentShaderCode = """
        #extension GL_OES_EGL_image_external : require
        precision mediump float;
        uniform samplerExternalOES uTexture;
        varying vec2 texCoord;
        
        void main() {
            gl_FragColor = texture2D(uTexture, texCoord);
        }
    """

    /**
     * GL reads vertex data from a direct buffer in native byte order; 4 bytes per float.
     */
    private val vertexBuffer: FloatBuffer = ByteBuffer.allocateDirect(vertexCoords.size * 4)
        .order(ByteOrder.nativeOrder())
        .asFloatBuffer()
        .apply {
            put(vertexCoords)
            // Rewinds after put so glVertexAttribPointer reads from the first float.
            position(0)
        }

    private val textureBuffer: FloatBuffer = ByteBuffer.allocateDirect(textureCoords.size * 4)
        .order(ByteOrder.nativeOrder())
        .asFloatBuffer()
        .apply {
            put(textureCoords)
            position(0)
        }

    /**
     * Refilled each frame from the SurfaceTexture, since the texture's orientation and cropping
     * can change between frames.
     */
    private val textureTransformMatrix = FloatArray(16)

    fun setGlSurfaceView(view: GLSurfaceView) {
        this.glSurfaceView = view
    }

    /**
     * Saved sizes are applied at once only after the surface size is known; otherwise
     * onSurfaceChanged applies them.
     */
    fun setPreviewSize(width: Int, height: Int) {
        previewWidth = width
        previewHeight = height
        if (surfaceWidth > 0 && surfaceHeight > 0) {
            updateVertexCoords()
        }
    }

    private fun updateVertexCoords() {
        if (previewWidth <= 0 || previewHeight <= 0) return

        // The preview is taken as portrait, so its ratio is height/width, matching the surface's
        // width/height.
        val screenRatio = surfaceWidth.toFloat() / surfaceHeight
        val previewRatio = previewHeight.toFloat() / previewWidth
        
        val scaleX: Float
        val scaleY: Float
        
        // The axis with more room stays at 1 and the other grows past the edge. Surface 1080x2340
        // (0.4615) and preview 1280x720 (0.5625) give scaleX = 0.5625 / 0.4615 ≈ 1.219 and scaleY
        // = 1, cropping the sides.
        if (screenRatio > previewRatio) {
            scaleX = 1.0f
            scaleY = screenRatio / previewRatio
        } else {
            scaleX = previewRatio / screenRatio
            scaleY = 1.0f
        }

        val newVertexCoords = floatArrayOf(
            -scaleX, -scaleY, 0.0f,  // Bottom left
            scaleX, -scaleY, 0.0f,   // Bottom right
            -scaleX, scaleY, 0.0f,   // Top left
            scaleX, scaleY, 0.0f     // Top right
        )

        // Overwrites the shared vertex buffer in place; onDrawFrame reads whatever it holds at the
        // next frame.
        vertexBuffer.clear()
        vertexBuffer.put(newVertexCoords)
        vertexBuffer.position(0)
    }

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f)
        
        programId = createProgram()
        positionHandle = GLES20.glGetAttribLocation(programId, "vPosition")
        texCoordHandle = GLES20.glGetAttribLocation(programId, "vTexCoordinate")
        mvpMatrixHandle = GLES20.glGetUniformLocation(programId, "uMVPMatrix")
        textureTransformHandle = GLES20.glGetUniformLocation(programId, "uTextureTransform")

        textureId = createOesTexture()
        // If the GL surface is created again, the earlier SurfaceTexture is released before one
        // bound to the new texture replaces it.
        surfaceTexture?.release()
        surfaceTexture = SurfaceTexture(textureId)
        // The receiver gets a fresh SurfaceTexture on every surface creation and must rebind it.
        onSurfaceCreated.invoke(surfaceTexture!!)
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        GLES20.glViewport(0, 0, width, height)
        surfaceWidth = width
        surfaceHeight = height
        updateVertexCoords()
    }

    /**
     * Each frame latches the newest image, then draws it with the current transform.
     */
    override fun onDrawFrame(gl: GL10?) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        
        // updateTexImage must run on the GL thread whose context owns the texture, which
        // onDrawFrame does.
        surfaceTexture?.updateTexImage()
        surfaceTexture?.getTransformMatrix(textureTransformMatrix)

        GLES20.glUseProgram(programId)

        GLES20.glEnableVertexAttribArray(positionHandle)
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 3 * 4, vertexBuffer)

        GLES20.glEnableVertexAttribArray(texCoordHandle)
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, textureBuffer)

        // The MVP matrix is identity, so vertex positions from updateVertexCoords map directly to
        // clip space.
        val mvpMatrix = FloatArray(16)
        Matrix.setIdentityM(mvpMatrix, 0)
        GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0)
        GLES20.glUniformMatrix4fv(textureTransformHandle, 1, false, textureTransformMatrix, 0)

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId)

        // Four vertices as a triangle strip cover the quad with two triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)

        GLES20.glDisableVertexAttribArray(positionHandle)
        GLES20.glDisableVertexAttribArray(texCoordHandle)
    }

    /**
     * Compiles both shaders and links them into one program.
     */
    private fun createProgram(): Int {
        val vertexShader = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER)
        GLES20.glShaderSource(vertexShader, vertexShaderCode)
        GLES20.glCompileShader(vertexShader)

        val fragmentShader = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER)
        GLES20.glShaderSource(fragmentShader, fragmentShaderCode)
        GLES20.glCompileShader(fragmentShader)

        return GLES20.glCreateProgram().also {
            GLES20.glAttachShader(it, vertexShader)
            GLES20.glAttachShader(it, fragmentShader)
            GLES20.glLinkProgram(it)
            // Deleting after linking only flags the shaders; they are freed when the program is
            // deleted.
            GLES20.glDeleteShader(vertexShader)
            GLES20.glDeleteShader(fragmentShader)
        }
    }

    /**
     * External OES textures take only linear or nearest filtering and clamp-to-edge wrapping,
     * which are set here.
     */
    private fun createOesTexture(): Int {
        val textures = IntArray(1)
        GLES20.glGenTextures(1, textures, 0)
        val textureId = textures[0]
        
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId)
        GLES20.glTexParameteri(
            GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
            GL10.GL_TEXTURE_MIN_FILTER,
            GL10.GL_LINEAR
        )
        GLES20.glTexParameteri(
            GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
            GL10.GL_TEXTURE_MAG_FILTER,
            GL10.GL_LINEAR
        )
        GLES20.glTexParameteri(
            GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
            GL10.GL_TEXTURE_WRAP_S,
            GL10.GL_CLAMP_TO_EDGE
        )
        GLES20.glTexParameteri(
            GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
            GL10.GL_TEXTURE_WRAP_T,
            GL10.GL_CLAMP_TO_EDGE
        )

        return textureId
    }
}
