/*
 * Builds built-in fallback effect data lazily, once, on first access: two default face effect
 * entries and two default beauty lists. Each list holds three groups, face, eye and other, and
 * each group has one entry whose parameter name is the intensity key that gets adjusted. The plain
 * and Old variants match except for their md5 tags or parameter names, so the two sets are not
 * interchangeable.
 */
package tv.athena.live.beauty.ui.business.effect.data

import tv.athena.live.beauty.component.beauty.R
import tv.athena.live.beauty.core.effect.getEffectDirName
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.utils.getSafeContextWrapper

/**
 * 默认美颜数据工厂
 * */
object DefaultBeautyDataHelper {

    /**
     * 预设默认人脸美颜
     * */
    val localDefaultFace by lazy {
        // Both face defaults share the same id, tags and drawables. Only the md5 string differs,
        // "local_md5" here and "old_local_md5" below, so the md5 is what tells them apart.
        val localDefaultFace = ServerEffect(
            -10086, 0, "", "", "local_url", "", "", getEffectDirName(), "local_md5", "", "", "", 0,
            "", "", false, R.drawable.z0, R.drawable.A0, ""
        )
        return@lazy localDefaultFace
    }

    /**
     * 预设默认人脸美颜
     * */
    val localDefaultFaceOld by lazy {
        val localDefaultFaceOld = ServerEffect(
            -10086, 0, "", "", "local_url", "", "", getEffectDirName(), "old_local_md5", "", "", "", 0,
            "", "", false, R.drawable.z0, R.drawable.A0, ""
        )
        return@lazy localDefaultFaceOld
    }

    /**
     * Labels are read through getSafeContextWrapper at first access and then kept. Later resource
     * changes, such as a locale switch, are not picked up by this cached list.
     */
    val defaultBeautyLists by lazy {
        // Each lazy block builds its own ArrayList, so the two lists share no group objects. Each
        // list is still mutable and is shared by every reader.
        val dataList = ArrayList<EffectGroup>()
        val faceGroup = EffectGroup(
            0, "face", getSafeContextWrapper().getString(R.string.H), null, "", "", "face", null, null,
            ArrayList<ServerEffect>().apply {
                add(ServerEffect(-60749, 0, "", "", "", "", "",
                    getSafeContextWrapper().getString(R.string.G), "", "", "", "", 3, "", "ThinFaceIntensity", false,
                    R.drawable.P1, R.drawable.Q1, ""))
            })
        val eyeGroup = EffectGroup(
            0, "eye", getSafeContextWrapper().getString(R.string.F), null, "", "", "eye", null, null,
            ArrayList<ServerEffect>().apply {
                add(ServerEffect(-60733, 0, "", "", "", "", "",
                    getSafeContextWrapper().getString(R.string.E), "", "", "", "", 3, "", "EyeScaleIntensity", false,
                    R.drawable.L1, R.drawable.M1, ""))
            })
        val otherGroup = EffectGroup(
            0, "other", getSafeContextWrapper().getString(R.string.Q), null, "", "", "other", null, null,
            ArrayList<ServerEffect>().apply {
                add(ServerEffect(-60735, 0, "", "", "", "", "",
                    getSafeContextWrapper().getString(R.string.P), "", "", "", "", 3, "", "ThinNoseIntensity", false,
                    R.drawable.N1, R.drawable.O1, ""))
            })
        // Groups are added in the order face, eye, other, which is the order a caller sees when it
        // iterates the list.
        dataList.add(faceGroup)
        dataList.add(eyeGroup)
        dataList.add(otherGroup)
        return@lazy dataList
    }

    /**
     * Uses the same ids, labels and icons as defaultBeautyLists. Only two parameter names differ:
     * ThinfaceIntensity, with a lowercase f, instead of ThinFaceIntensity, and
     * BigSmallEyeIntensity instead of EyeScaleIntensity.
     */
    val defaultBeautyListsOld by lazy {
        val dataList = ArrayList<EffectGroup>()
        val faceGroup = EffectGroup(
            0, "face", getSafeContextWrapper().getString(R.string.H), null, "", "", "face", null, null,
            ArrayList<ServerEffect>().apply {
                add(ServerEffect(-60749, 0, "", "", "", "", "",
                    getSafeContextWrapper().getString(R.string.G), "", "", "", "", 3, "", "ThinfaceIntensity", false,
                    R.drawable.P1, R.drawable.Q1, ""))
            })
        val eyeGroup = EffectGroup(
            0, "eye", getSafeContextWrapper().getString(R.string.F), null, "", "", "eye", null, null,
            ArrayList<ServerEffect>().apply {
                add(ServerEffect(-60733, 0, "", "", "", "", "",
                    getSafeContextWrapper().getString(R.string.E), "", "", "", "", 3, "", "BigSmallEyeIntensity", false,
                    R.drawable.L1, R.drawable.M1, ""))
            })
        val otherGroup = EffectGroup(
            0, "other", getSafeContextWrapper().getString(R.string.Q), null, "", "", "other", null, null,
            ArrayList<ServerEffect>().apply {
                add(ServerEffect(-60735, 0, "", "", "", "", "",
                    getSafeContextWrapper().getString(R.string.P), "", "", "", "", 3, "", "ThinNoseIntensity", false,
                    R.drawable.N1, R.drawable.O1, ""))
            })
        dataList.add(faceGroup)
        dataList.add(eyeGroup)
        dataList.add(otherGroup)
        return@lazy dataList
    }

}
