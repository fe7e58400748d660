package tv.athena.live.beauty.ui.business.effect.data

import java.util.HashMap

/**
 *  单个滤镜相关参数
 *
 * @param[mouthRatio]  嘴长 :嘴宽
 * @param[leftEyeRatio]  左眼长:宽
 * @param[rightEyeRation]  右眼长:宽
 * @param[faceCenterDeviate]   五官中心相对于脸部范围中心偏离的Y轴距离
 * @param[faceAreaRatio]  脸面积相对于图片面积的比值
 * @param[rollAngle]  侧倾角
 * @param[pitchAngle]  点头角
 * @param[yawAngle]  摇头角
 *
 * @param[userParams]   用户设置的相关参数key:effectKeyEnumInBeauty value：设置的值
 *
 * @param[sendOfPointsInfoJson]  相关人脸点信息
 *
 */
data class IntelligentCorrection(
    val mouthRatio: Double,
    val leftEyeRatio: Double,
    val rightEyeRation: Double,
    val faceCenterDeviate: Double,
    val faceAreaRatio: Double,
    val rollAngle: Double,
    val pitchAngle: Double,
    val yawAngle: Double,
    val userParams: HashMap<String, Double>,
    val sendOfPointsInfoJson: String
) {
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it; a copy always
     * starts with ready = true.
     */
    var ready = true

    // Printed as "faceData"; sendOfPointsInfoJson is left out
    override fun toString(): String {
        // userParams prints the whole map, one entry per key.
        return "IntelligentCorrection(mouthRatio=$mouthRatio, leftEyeRatio=$leftEyeRatio, " +
            "rightEyeRation=$rightEyeRation, faceCenterDeviate=$faceCenterDeviate, " +
            "faceAreaRatio=$faceAreaRatio, rollAngle=$rollAngle, pitchAngle=$pitchAngle, " +
            "yawAngle=$yawAngle, userParams=$userParams, faceData=$ready)"
    }
}
