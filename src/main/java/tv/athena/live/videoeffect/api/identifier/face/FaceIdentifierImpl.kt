package tv.athena.live.videoeffect.api.identifier.face

import android.graphics.RectF
import com.cydaria.OrangeFilter
import tv.athena.live.videoeffect.api.identifier.AbsIdentifyProcessor
import tv.athena.live.videoeffect.api.util.LogWrapper
import tv.athena.live.videoeffect.engine.base.BaseVideoEffectEngine

/**
 * Finds the faces in the camera frames and tells its listener their boxes. While enabled, it is one of the engine's identify processors and reads each frame's data, at most once
 * per interval.
 */
class FaceIdentifierImpl(private val engine: BaseVideoEffectEngine) : AbsIdentifyProcessor(engine), IFaceIdentifier {

    companion object {
        private const val TAG = "FaceIdentifierImpl"
        private const val DEFAULT_INTERVAL_SECOND = 1.0
    }

    @Volatile
    private var enabled = false
    private var intervalSecond = DEFAULT_INTERVAL_SECOND
    private var lastIdentifyTime = 0L

    private var listener: IFaceIdentifierListener? = null

    override fun getIdentifyType() = 1

    override fun onFrameData(data: OrangeFilter.OFP_FrameData) {
        if (!enabled || (System.currentTimeMillis() - lastIdentifyTime).toDouble() < intervalSecond * 1000) return
        lastIdentifyTime = System.currentTimeMillis()
        val arr = data.faceFrameDataArr
        val faces = (0 until minOf(arr.faceCount, arr.faceItemArr.size)).map {
            val box = arr.faceItemArr[it].box
            IFaceIdentifierListener.FaceFrameData(RectF(box[0], box[1], box[0] + box[2], box[1] + box[3]))
        }
        listener?.onIdentifyFace(faces)
    }

    override fun enableIdentify(enable: Boolean) {
        LogWrapper.logInfo(TAG, "enableIdentify from $enabled to $enable")
        enabled = enable
        postOperation(buildKey(TAG, "enableIdentify"), Runnable {
            if (enable) engine.addIdentifyProcessor(this) else engine.removeIdentifyProcessor(this)
        })
    }

    override fun isEnableIdentify() = enabled

    override fun setIdentifyInterval(intervalSecond: Double) {
        this.intervalSecond = intervalSecond
    }

    override fun setFaceIdentifyListener(listener: IFaceIdentifierListener?) {
        this.listener = listener
    }
}
