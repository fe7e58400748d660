/*
 * Holds one process-wide flag saying whether the promotion dialog was already shown, and logs
 * every write with its new value.
 */
@file:JvmName("PromotionManageKt")

package tv.athena.live.beauty.component.common.promotion

import app.log.LogHelper

private var isAlreadyShowPromotionDialog: Boolean = false

var alreadyShowPromotionDialog: Boolean
    get() = isAlreadyShowPromotionDialog
    set(value) {
        isAlreadyShowPromotionDialog = value
        LogHelper.logBooleanValue("set isAlreadyShowPromotionDialog=", "PromotionManage", value)
    }
