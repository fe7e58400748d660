/*
 * Copies routing extras from a RtcVideoActivity's Intent into its fields. String extras overwrite
 * a field only when present, and boolean extras fall back to the field's current value, so values
 * set before injection survive missing extras.
 */
package com.dorlania.rtc

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

/**
 * ARouter 参数注入：从 Intent 读取 RtcVideoActivity 的路由参数。
 */
public class `RtcVideoActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(`object`: Any?) {
        // The cast throws ClassCastException if inject receives anything other than a
        // RtcVideoActivity.
        val substitute = `object` as RtcVideoActivity
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // Example: an Intent without "img" leaves invitingImg untouched instead of assigning null.
        substitute.getIntent().getStringExtra("img")?.let { substitute.invitingImg = it }
        substitute.getIntent().getStringExtra("mode")?.let { substitute.mode = it }
        substitute.getIntent().getStringExtra("clientVersion")?.let { substitute.pcWxVer = it }
        substitute.getIntent().getStringExtra("thunderRenderMode")?.let { substitute.thunderRenderMode = it }
        substitute.isYYCamera =
            substitute.getIntent().getBooleanExtra("isYYCamera", substitute.isYYCamera)
        substitute.canUseYYCameraPara =
            substitute.getIntent().getBooleanExtra(
                "canUseYYCameraPara",
                substitute.canUseYYCameraPara
            )
    }
}
