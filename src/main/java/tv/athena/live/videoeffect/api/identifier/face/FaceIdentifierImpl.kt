/*
 * Turns the engine's face data of an identified frame into a list of face boxes for the listener.
 * Each box is read as x, y, width, height and handed on as left, top, right, bottom. No faces
 * gives an empty list.
 */
package tv.athena.live.videoeffect.api.identifier.face

import com.cydaria.OrangeFilter
import tv.athena.live.videoeffect.api.identifier.IntervalIdentifyProcessor
import tv.athena.live.videoeffect.engine.base.BaseVideoEffectEngine

/** Finds the faces in the camera frames and tells its listener their boxes. */
class FaceIdentifierImpl(engine: BaseVideoEffectEngine) : IntervalIdentifyProcessor(engine, "FaceIdentifierImpl"), IFaceIdentifier {

    private var listener: IFaceIdentifierListener? = null

    override fun getIdentifyType() = 1

    override fun identify(data: OrangeFilter.OFP_FrameData) {
        val arr = data.faceFrameDataArr
        // Bounded by both faceCount and the array size, so indexing never runs past faceItemArr.
        val faces = (0 until minOf(arr.faceCount, arr.faceItemArr.size)).map {
            val box = arr.faceItemArr[it].box
            // For box [0.2, 0.3, 0.4, 0.5] this gives [0.2, 0.3, 0.6, 0.8].
            IFaceIdentifierListener.FaceFrameData(floatArrayOf(box[0], box[1], box[0] + box[2], box[1] + box[3]))
        }
        listener?.onIdentifyFace(faces)
    }

    override fun setFaceIdentifyListener(listener: IFaceIdentifierListener?) {
        this.listener = listener
    }
}
