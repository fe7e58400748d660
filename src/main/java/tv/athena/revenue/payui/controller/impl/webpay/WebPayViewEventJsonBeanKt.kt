@file:JvmName("WebPayViewEventJsonBeanKt")

package tv.athena.revenue.payui.controller.impl.webpay

import tv.athena.revenue.payui.utils.GsonUtil

/**
 * 界面事件 json。
 */
fun buildViewEventJson(event: String?): String =
    GsonUtil.toJson(
        WebPayViewEventJsonBean(webContext = "", event = event),
    ) ?: ""
