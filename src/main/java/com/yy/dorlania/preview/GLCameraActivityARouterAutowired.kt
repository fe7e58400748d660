/*
 * Copies routing extras from the activity's intent into its fields. String extras are assigned
 * only when present, so a missing key keeps the field's current value. styleId uses its current
 * value as the int default, so it is also unchanged when absent. It also fetches the ARouter
 * SerializationService into a field.
 */
package com.yy.dorlania.preview

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `GLCameraActivity$$ARouter$$Autowired` : ISyringe {

    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        (target as GLCameraActivity).also {
            serializationService = ARouter.getInstance().navigation(SerializationService::class.java)

            target.intent.getStringExtra("beautyType")?.let { target.type = it }
            target.styleId = target.intent.getIntExtra("styleId", target.styleId)
            target.intent.getStringExtra("from")?.let { target.from = it }
            target.intent.getStringExtra("formulaFrom")?.let { target.formulaFrom = it }
            target.intent.getStringExtra("startType")?.let { target.startType = it }
            // The toastText extra is stored in toastTextFromRouter.
            target.intent.getStringExtra("toastText")?.let { target.toastTextFromRouter = it }
        }
    }
}
