package tv.athena.live.videoeffect.api.identifier.face

import android.graphics.RectF

/**
 * Receives the faces found in an identified frame.
 */
interface IFaceIdentifierListener {

    fun onIdentifyFace(faces: List<FaceFrameData>)

    /**
     * One face: its box in the frame (null when the engine gave none).
     */
    data class FaceFrameData(val faceRect: RectF?)
}
