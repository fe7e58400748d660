/*
 * Shows the dialog-style promotion for the notice returned by curDialogPromotion. The notice is
 * validated with checkPop, and its matting or effect resource is downloaded. The function then
 * suspends until preview dialogs are allowed and, if the screen is landscape, until the landscape
 * check passes. Because the notice may change during these waits, it is fetched and validated
 * again. Finally the dialog is shown on the main dispatcher. Any failed step logs and returns
 * without showing.
 */
package tv.athena.live.beauty.component.common.promotion

import app.log.LogHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import tv.athena.live.beauty.core.cache.EffectCacheType
import tv.athena.live.beauty.component.common.liveStatusService
import tv.athena.live.beauty.core.tempdata.NoticeResource
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.downloadEffect

/**
 * 打开对话框推广特效/抠图
 * */
internal suspend fun PromotionManage.handleDialogTypePromotionBody(
    scope: CoroutineScope,
    curDialogPromotion: () -> NoticeResource?
) {
    // 等待下载完成
    var delayShow = 2002
    // curDialogPromotion is called again at each later step rather than cached, and a null notice
    // or a null checkPop result ends here.
    val promotionServerEffect = curDialogPromotion()?.let { checkPop(it) } ?: run {
        LogWrapper.info("PromotionManage", "[handleDialogTypePromotion] promotionServerEffect invalid, ignore!")
        return
    }
    LogWrapper.info("PromotionManage", "[handleDialogTypePromotion] start download:$promotionServerEffect")
    // The delay passed to showDialogPromotion is 2002 by default and 3000 only for matting. Any
    // type other than MATTING or EFFECT gives null and stops below.
    val downloadPath = if (promotionServerEffect.typeValue == PromotionDialogType.MATTING) {
        // 推广抠图
        downloadVirBgRes(promotionServerEffect.serverEffectValue).also {
            // 抠图使用更长的展示延迟
            delayShow = 3000
        }
    } else if (promotionServerEffect.typeValue == PromotionDialogType.EFFECT) {
        // 推广特效
        promotionServerEffect.serverEffectValue?.let { effect ->
            effect.downloadEffect(
                EffectCacheType.SpecialEffect,
                fileDownloadProvider
            )
        }
    } else {
        null
    }
    LogHelper.logConcatError("[handleDialogTypePromotion] downloadPath:", downloadPath, "PromotionManage")
    // Both a null path and an empty path stop before any waiting.
    if (downloadPath.isNullOrEmpty()) {
        LogWrapper.info("PromotionManage", "[handleDialogTypePromotion] download error, ignore!")
        return
    }
    scope.ensureActive()
    LogWrapper.info(
        "PromotionManage",
        "[handleDialogTypePromotion] start checkpreviewDialogAllowState:${commonService.previewDialogAllowState.value}"
    )
    // first { it } returns at once if the state is already true; otherwise it suspends until it
    // becomes true.
    commonService.previewDialogAllowState.first { it }.also {
        LogWrapper.info("PromotionManage", "[handleDialogTypePromotion] recheck previewDialogAllowState:$it")
    }
    // 横屏情况，延迟显示
    scope.ensureActive()
    val isLandscape = commonService.liveStatusService.isLandscapeFlow.value
    LogWrapper.info("PromotionManage", "[handleDialogTypePromotion] isScreenLandScape:$isLandscape")
    // isLandscape is nullable, so only a true value waits; null or false go straight on.
    if (isLandscape == true) {
        LogWrapper.info("PromotionManage", "[handleDialogTypePromotion] start await vertical screen")
        val isScreenLandScape = commonService.liveStatusService.isLandscapeFlow.first(HandleDialogTypePromotionLandscapeCheck())
        LogWrapper.info(
            "PromotionManage",
            "[handleDialogTypePromotion] end await vertical screen, isScreenLandScape:$isScreenLandScape"
        )
    }
    // The dialog receives this re-checked result, not the one downloaded above.
    val latestPromotionServerEffect = curDialogPromotion()?.let { checkPop(it) } ?: run {
        LogWrapper.info("PromotionManage", "[handleDialogTypePromotion] promotionServerEffect2 invalid, ignore!")
        return
    }
    scope.ensureActive()
    val targetNotice = curDialogPromotion() ?: run {
        LogWrapper.info("PromotionManage", "[handleDialogTypePromotion] no targetNotice, ignore!")
        return
    }
    val fragmentManager = previewLayoutHandler.fragmentManager ?: run {
        LogWrapper.info("PromotionManage", "[handleDialogTypePromotion] no fragmentManager, ignore!")
        return
    }
    // The dialog is created on Dispatchers.Main with the delay chosen above.
    withContext(Dispatchers.Main) {
        showDialogPromotion(targetNotice, latestPromotionServerEffect, fragmentManager, delayShow)
    }
}
