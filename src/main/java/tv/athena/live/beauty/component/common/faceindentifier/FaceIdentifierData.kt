/*
 * Wraps one identifier callback's face frame list so it can be published as a single StateFlow
 * value.
 */
package tv.athena.live.beauty.component.common.faceindentifier

import tv.athena.live.videoeffect.api.identifier.face.IFaceIdentifierListener

class FaceIdentifierData(curFaceFrameData: List<IFaceIdentifierListener.FaceFrameData>) {
    val frames: List<IFaceIdentifierListener.FaceFrameData> = curFaceFrameData
}
