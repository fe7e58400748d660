/*
 * A mutable record of one player frame: its GL input and output textures, an SEI payload and a
 * PTS. Texture ids default to -1 and sizes to 0, targets to GL_TEXTURE_2D and formats to GL_RGBA.
 * The hand-written equals and hashCode compare the SEI bytes by content, so two frames with equal
 * fields match even when each holds its own array.
 */
package tv.athena.live.videoeffect.api.bean

import android.opengl.GLES20
import androidx.annotation.Keep

@Keep
data class OfpPlayerTextureFrame(
        // input info
        var mInputTextureId: Int = -1,
        var mInputTarget: Int = GLES20.GL_TEXTURE_2D,
        var mInputFormat: Int = GLES20.GL_RGBA,
        var mInputWidth: Int = 0,
        var mInputHeight: Int = 0,

        // output info
        var mOutputTextureId: Int = -1,
        var mOutputTarget: Int = GLES20.GL_TEXTURE_2D,
        var mOutputFormat: Int = GLES20.GL_RGBA,
        var mOutputWidth: Int = 0,
        var mOutputHeight: Int = 0,

        // sei info
        var seiType: Int = -1,
        var sei: ByteArray? = null,

        // PTS of current frame
        var mPTS: Long = 0
) {
    // Compares the sei bytes by content rather than by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Null or an object of any other class returns false here.
        if (javaClass != other?.javaClass) return false

        other as OfpPlayerTextureFrame

        if (mInputTextureId != other.mInputTextureId) return false
        if (mInputTarget != other.mInputTarget) return false
        if (mInputFormat != other.mInputFormat) return false
        if (mInputWidth != other.mInputWidth) return false
        if (mInputHeight != other.mInputHeight) return false
        if (mOutputTextureId != other.mOutputTextureId) return false
        if (mOutputTarget != other.mOutputTarget) return false
        if (mOutputFormat != other.mOutputFormat) return false
        if (mOutputWidth != other.mOutputWidth) return false
        if (mOutputHeight != other.mOutputHeight) return false
        if (seiType != other.seiType) return false
        val sei = this.sei
        val otherSei = other.sei
        // Two null arrays count as equal, and one null against one non-null does not. Two arrays
        // must match byte for byte.
        if (sei != null) {
            if (otherSei == null) return false
            if (!sei.contentEquals(otherSei)) return false
        } else if (otherSei != null) return false
        return mPTS == other.mPTS
    }

    override fun hashCode(): Int {
        // Folds the same fields that equals compares, each times 31, so equal frames get equal
        // hashes. Int overflow simply wraps around.
        var result = mInputTextureId
        result = 31 * result + mInputTarget
        result = 31 * result + mInputFormat
        result = 31 * result + mInputWidth
        result = 31 * result + mInputHeight
        result = 31 * result + mOutputTextureId
        result = 31 * result + mOutputTarget
        result = 31 * result + mOutputFormat
        result = 31 * result + mOutputWidth
        result = 31 * result + mOutputHeight
        result = 31 * result + seiType
        // contentHashCode agrees with contentEquals. A null sei adds 0, so two frames without sei
        // that are otherwise equal still hash alike.
        result = 31 * result + (sei?.contentHashCode() ?: 0)
        result = 31 * result + mPTS.hashCode()
        return result
    }
}
