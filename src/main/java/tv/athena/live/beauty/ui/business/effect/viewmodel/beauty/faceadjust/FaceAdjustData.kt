package tv.athena.live.beauty.ui.business.effect.viewmodel.beauty.faceadjust

import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.core.tempdata.ServerEffect

class FaceAdjustData(
    val simpleFaceEffectList: List<ServerEffect>?,
    val skinBeautyEffectGroupList: List<ServerEffect>?,
    val detailFaceEffectGroupList: List<EffectGroup>?
) {
    /**
     * Stays null unless the four-argument constructor is used, because the primary constructor
     * never sets it.
     */
    var intelligentShapeList: List<ServerEffect>? = null

    /**
     * Delegates to the primary constructor first, then sets intelligentShapeList.
     */
    constructor(
        simpleFaceEffectList: List<ServerEffect>?,
        skinBeautyEffectGroupList: List<ServerEffect>?,
        detailFaceEffectGroupList: List<EffectGroup>?,
        intelligentShapeList: List<ServerEffect>?
    ) : this(simpleFaceEffectList, skinBeautyEffectGroupList, detailFaceEffectGroupList) {
        this.intelligentShapeList = intelligentShapeList
    }
}
