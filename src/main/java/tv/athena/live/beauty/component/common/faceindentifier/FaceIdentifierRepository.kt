/*
 * Bridges the video effect face identifier into StateFlows. At construction it enables
 * identification and installs a listener that publishes each callback's faces and whether any face
 * was found. It also launches a collector in the given scope that turns identification on or off
 * as the camera preview state changes. If getFaceIdentifier returns null, no listener is set and
 * the toggling has nothing to act on.
 */
package tv.athena.live.beauty.component.common.faceindentifier

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import app.log.LogHelper
import tv.athena.live.beauty.core.framewrok.ICameraService
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.videoeffect.api.IVideoEffectService
import tv.athena.live.videoeffect.api.identifier.face.IFaceIdentifierListener

internal class FaceIdentifierRepository(
    mScope: CoroutineScope,
    private val videoEffectApi: IVideoEffectService,
    private val cameraService: ICameraService
) {

    private companion object {
        const val TAG = "FaceIdentifierRepository"
    }

    /**
     * Used only to log when the face count changes rather than on every callback.
     */
    private var lastFaceCount: Int = 0

    private val mutableFaces = MutableStateFlow<FaceIdentifierData?>(null)

    /**
     * Same instance as mutableFaces, exposed as mutable, so outside code can also set it.
     */
    val facesFlow: MutableStateFlow<FaceIdentifierData?> = mutableFaces

    private val mutablePreviewState = MutableStateFlow(false)

    /**
     * Follows face detection, not the camera: true when the last callback reported at least one
     * face.
     */
    val previewState: StateFlow<Boolean> = mutablePreviewState

    init {
        LogWrapper.info(TAG, "init , faceIdentifier=${videoEffectApi.getFaceIdentifier()}")
        videoEffectApi.getFaceIdentifier()?.let { faceIdentifier ->
            faceIdentifier.enableIdentify(true)
            faceIdentifier.setIdentifyInterval(0.5)
            faceIdentifier.setFaceIdentifyListener(object : IFaceIdentifierListener {
                override fun onIdentifyFace(faces: List<IFaceIdentifierListener.FaceFrameData>) {
                    if (lastFaceCount != faces.size) {
                        LogWrapper.info(TAG, "[onIdentifyFace] faceSize=${faces.size}, lastFaceCount=${lastFaceCount}")
                        lastFaceCount = faces.size
                    }

                    // A new wrapper with identity equality is created on every callback, so
                    // collectors get every callback even when the faces are unchanged; the Boolean
                    // flow emits only when its value changes.
                    mutableFaces.value = FaceIdentifierData(faces)
                    mutablePreviewState.value = faces.isNotEmpty()
                }
            })
        }

        // Each preview value fetches the identifier again and calls enableIdentify with that
        // value, which overrides the enableIdentify(true) set above.
        mScope.launch {
            cameraService.previewState.collect {
                LogHelper.logBooleanValue("[init] collect previewState:", TAG, it)
                videoEffectApi.getFaceIdentifier()?.enableIdentify(it)
            }
        }
    }
}
