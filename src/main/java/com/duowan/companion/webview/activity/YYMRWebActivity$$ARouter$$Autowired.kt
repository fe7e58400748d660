/*
 * Copies the launch intent's extras into YYMRWebActivity's autowired fields during ARouter
 * injection. Each string is assigned only when its extra is present, so a missing key keeps the
 * field's initial value. Each boolean is read with the field's current value as its default.
 */
package com.duowan.companion.webview.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

/**
 * 注入回调类
 *
 */
class `YYMRWebActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        val substitute = target as YYMRWebActivity
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        var paramsValue = substitute.intent.getStringExtra("web_url")
        if (paramsValue != null) {
            substitute.url = paramsValue
        }
        // With their extras absent, showTitle stays false and usePageTitle stays true.
        substitute.showTitle = substitute.intent.getBooleanExtra(
            "webshowtitle", substitute.showTitle
        )
        substitute.usePageTitle = substitute.intent.getBooleanExtra(
            "usepagetitle", substitute.usePageTitle
        )
        paramsValue = substitute.intent.getStringExtra("webtitle")
        if (paramsValue != null) {
            substitute.title = paramsValue
        }
        paramsValue = substitute.intent.getStringExtra("from")
        if (paramsValue != null) {
            substitute.from = paramsValue
        }
        // With no extra, translucent keeps its current value, false at start. The field must be
        // non-null when injection runs.
        substitute.translucent = substitute.intent.getBooleanExtra(
            "translucent", substitute.translucent!!
        )
    }
}
