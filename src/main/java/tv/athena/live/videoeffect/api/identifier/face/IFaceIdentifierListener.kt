package tv.athena.live.videoeffect.api.identifier.face

/**
 * Receives the faces found in an identified frame.
 */
interface IFaceIdentifierListener {

    fun onIdentifyFace(faces: List<FaceFrameData>)

    /**
     * One face: its box in the frame as left, top, right, bottom, in parts of the frame (null when the engine gave none).
     */
    data class FaceFrameData(val faceRect: FloatArray?)
}
