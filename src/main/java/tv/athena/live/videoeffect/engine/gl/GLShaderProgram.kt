/*
 * Builds one GL program from vertex and fragment shader source and binds its inputs by name, all
 * on the thread that holds the GL context. createProgram must succeed before the other calls make
 * sense: until then, and after destroy, programId is 0. The attribute and uniform setters look up
 * each location by name on every call.
 */
package tv.athena.live.videoeffect.engine.gl

import android.opengl.GLES20
import java.nio.Buffer

/**
 * A GL program made on the calling GL thread from a vertex and a fragment shader; attributes and uniforms are
 * looked up by name.
 */
class GLShaderProgram {

    /**
     * Stays 0 until a link succeeds; a failed createProgram leaves the old value in place.
     */
    var programId = 0
        private set

    fun createProgram(vertexShader: String, fragmentShader: String): Boolean {
        val vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexShader)
        val fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader)
        // GL ignores glDeleteShader(0), so the shader that did compile is freed and the other call
        // does nothing.
        if (vertex == 0 || fragment == 0) {
            GLES20.glDeleteShader(vertex)
            GLES20.glDeleteShader(fragment)
            return false
        }
        val program = GLES20.glCreateProgram()
        GLES20.glAttachShader(program, vertex)
        GLES20.glAttachShader(program, fragment)
        GLES20.glLinkProgram(program)
        // The shaders are only flagged for deletion here; GL frees them along with the program
        // they are attached to.
        GLES20.glDeleteShader(vertex)
        GLES20.glDeleteShader(fragment)
        val status = IntArray(1)
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0)
        if (status[0] != GLES20.GL_TRUE) {
            GLES20.glDeleteProgram(program)
            return false
        }
        programId = program
        return true
    }

    fun useProgram() = GLES20.glUseProgram(programId)

    fun setVertexAttribPointer(name: String, size: Int, type: Int, normalized: Boolean, stride: Int, buffer: Buffer) {
        val location = GLES20.glGetAttribLocation(programId, name)
        GLES20.glEnableVertexAttribArray(location)
        GLES20.glVertexAttribPointer(location, size, type, normalized, stride, buffer)
    }

    fun disableVertexAttribArray(name: String) =
        GLES20.glDisableVertexAttribArray(GLES20.glGetAttribLocation(programId, name))

    /**
     * glUniform1i sets the uniform of the program in use, so useProgram must come first; the
     * texture stays bound to that unit.
     */
    fun setUniformTexture(name: String, unit: Int, textureId: Int, textureTarget: Int) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit)
        GLES20.glBindTexture(textureTarget, textureId)
        GLES20.glUniform1i(GLES20.glGetUniformLocation(programId, name), unit)
    }

    fun destroy() {
        if (programId != 0) GLES20.glDeleteProgram(programId)
        programId = 0
    }

    private fun loadShader(type: Int, source: String): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        val status = IntArray(1)
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0)
        // A failed compile reads as 0 (GL_FALSE), and createProgram treats a 0 shader as a
        // failure.
        if (status[0] == 0) {
            GLES20.glDeleteShader(shader)
            return 0
        }
        return shader
    }
}
