/*
 * Resets camera focus and exposure compensation when a face appears in the preview after none was
 * seen. Construction launches a coroutine on the given scope that combines face detection results
 * with the camera-open state into FaceData values and tracks the file-level lastHasFace flag. On a
 * no-face to face change, unless focus is locked, it focuses on the face centre and applies the
 * default exposure. A closed camera sets the flag to true, so a face already present on reopening
 * triggers nothing.
 */
package tv.athena.live.beauty.ui.focus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.common.faceindentifier.FaceIdentifierData
import tv.athena.live.beauty.component.focus.FocusComponentViewModel
import tv.athena.live.beauty.ui.business.effect.safeGet
import tv.athena.live.beauty.ui.newui.utils.getDisplayMetrics
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.videoeffect.api.identifier.face.IFaceIdentifierListener

/**
 * 对焦相关状态管理
 */
internal class CameraFocusResetRepository(
    private val beautyViewModel: FocusComponentViewModel,
    private val beautyContext: BeautyComponentContext,
    private val scope: CoroutineScope
) {

    private var previewInfo : CameraFocusResumeHelper.PreviewInfo? = null
    private var collectJob : Job? = null

    //lastHasFace 由人脸检测结果更新
    //from false to true 时进行焦点重设
    //from true to false 不进行焦点重设
    init {
        LogWrapper.info(TAG,"init CameraFocusResetRepository")
        collectFaceIdentifier()
    }
    /**
     * If the camera-state flow is unavailable at construction, no collection starts and collectJob
     * stays null.
     */
    private fun collectFaceIdentifier(){
        (getCameraIsOpenFlow() ?: return).let {cameraOpenFlow->
            LogWrapper.info(TAG, "collectFaceIdentifier: start")
            collectJob = scope.launch {
                combine(getFaceIdentifierFlow(), cameraOpenFlow){faceIdentifier, isCameraOpen->
                    //只要识别到人脸就进行相机焦点和曝光补偿重设
                    val firstFace = faceIdentifier?.frames?.safeGet(0)
                    // A closed camera maps to FaceReset whatever detection reports; otherwise
                    // hasFace just means frame 0 exists.
                    if (isCameraOpen) FaceData.FaceIdentifier(firstFace != null, firstFace) else FaceData.FaceReset
                }.distinctUntilChanged().collect {
                    if (it is FaceData.FaceReset){
                        //关闭相机时 lastHasFace 置为true
                        LogWrapper.info(TAG, "collectFaceIdentifier: on close camera, set lastHasFace=true")
                        lastHasFace = true
                    } else if (it is FaceData.FaceIdentifier){
                        val firstFace = it.firstFace
                        // Only a no-face to face transition acts; with focus locked nothing is
                        // changed, though lastHasFace is still updated below.
                        if (!lastHasFace && firstFace != null){
                            if (!isFocusLocked()){
                                firstFace.faceRect?.let {rectF->
                                    if (rectF.size >= 4){
                                        LogWrapper.info(TAG, "collectFaceIdentifier: reset camera focus with face center")
                                        val x = (rectF[0] + rectF[2]) / 2 * getDisplayMetrics().widthPixels  //获取人脸识别的矩形，乘以widthPixels
                                        val y = (rectF[1] + rectF[3]) / 2 * getDisplayMetrics().heightPixels  //获取人脸识别的矩形，乘以heightPixels
                                        setFocusPoint(x, y, previewInfo)
                                    }
                                }
                                LogWrapper.info(TAG, "collectFaceIdentifier: reset camera exposure compensation")
                                setExposureCompensation(CameraFocusResumeHelper.defaultExposure)
                            }
                        }
                        // Recorded even when no reset ran, so a face first seen while focus is
                        // locked triggers nothing later while it stays.
                        lastHasFace = it.hasFace
                    }
                }
            }
        }
    }
    interface FaceData{
        class FaceIdentifier(
            val hasFace: Boolean, val firstFace: IFaceIdentifierListener.FaceFrameData?
        ) : FaceData {//不能定义成data class，否则无法区分FaceIdentifier相同对象，无法回退
            override fun toString(): String = "FaceIdentifier(hasFace=$hasFace , firstFace=$firstFace)"
        }
        object FaceReset : FaceData {
            override fun toString(): String = "FaceReset()"
        }
    }
    private fun getFaceIdentifierFlow(): StateFlow<FaceIdentifierData?> = beautyContext.getCommonService().getFaceIdentifierFlow()
    private fun getCameraIsOpenFlow(): StateFlow<Boolean>? = beautyViewModel.repoFlow.value?.getCameraState()
    /**
     * A null repository counts as unlocked.
     */
    private fun isFocusLocked() = beautyViewModel.repoFlow.value?.isFocusLocked()?:false
    /**
     * Does nothing while repoFlow holds null, as does setFocusPoint.
     */
    private fun setExposureCompensation(value: Float) {
        beautyViewModel.repoFlow.value?.setExposureCompensation(value)
    }
    private fun setFocusPoint(x: Float, y: Float, previewInfo : CameraFocusResumeHelper.PreviewInfo?) {
        this.previewInfo = previewInfo
        beautyViewModel.repoFlow.value?.setFocusPosition(x, y, previewInfo = previewInfo)
    }
    /**
     * No effect if collection never started.
     */
    fun cancelCollect() {
        collectJob?.cancel()
    }
    companion object {
        const val TAG = "CameraFocusResetRepository"
    }
}
