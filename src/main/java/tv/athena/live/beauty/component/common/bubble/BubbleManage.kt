/*
 * Decides which single entry bubble the beauty panel shows and publishes it through bubbleInfo.
 * initUserBubbleData restarts a private coroutine scope, clears the current bubble and runs one
 * check that reads two persisted flags, the live stage, the orientation and the effect type names.
 * The check offers the "open beauty" bubble first and, once that flag is already persisted, the
 * matting bubble after a two-second wait. Showing a bubble persists its flag to SharedPreferences
 * and sets the process-wide isAlreadyShowBubbleInProcess, so later checks in the same process stop
 * early. reset cancels any pending check.
 */
package tv.athena.live.beauty.component.common.bubble

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import app.log.LogHelper
import tv.athena.live.beauty.component.R
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.core.api.bean.EntryBubbleInfo
import tv.athena.live.beauty.core.framewrok.EntShowLiveStage
import tv.athena.live.beauty.ui.bridge.commonSingleService
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.defaultSharedPreferences
import tv.athena.live.beauty.utils.safeContextWrapper

/**
 * 美颜界面相关气泡管理
 */
internal class BubbleManage(
    private val componentContext: BeautyComponentContext
) {

    private companion object {
        const val TAG = "BubbleManage"
    }

    /**
     * Created by initUserBubbleData and cleared by reset; while null, checkIfShowPreviewBubble
     * launches nothing.
     */
    private var scope: CoroutineScope? = null

    /**
     * Null means no bubble; each init sets it back to null, but reset leaves the last bubble in
     * place.
     */
    private val bubbleInfoFlow = MutableStateFlow<EntryBubbleInfo?>(null)

    /**
     * These keep the last value passed to the setters; the show decision reads SharedPreferences
     * instead.
     */
    private var beautyBubbleKey: Boolean = false
    private var mattingBubbleKey: Boolean = false

    val bubbleInfo: StateFlow<EntryBubbleInfo?>
        get() = bubbleInfoFlow

    /**
     * Logs failures from the check coroutine; with the SupervisorJob added at init, one failed
     * launch does not cancel the scope.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, exception ->
        LogWrapper.error(TAG, "[mUserCoroutineHandler] coroutine error", exception)
    }
    /**
     * 气泡显示逻辑
     * 1.如果美颜没有展示过，展示“开启美颜”气泡
     * 2.如果已展示过美颜，没有展示过“抠背景”气泡，延迟两秒后展示“抠背景”气泡
     * 3.直播中时，美颜这里不展示气泡
     */
    private fun checkIfShowOnliveBubble() {
        LogWrapper.info(TAG, "checkIfShowOnliveBubble do nothing")
    }

    /**
     * The whole check runs in one coroutine so the two-second wait can suspend instead of
     * blocking.
     */
    private fun checkIfShowPreviewBubble() {

        LogWrapper.info(TAG, "checkIfShowPreviewBubble")
        scope?.launch {
            // Top-level flag: once any BubbleManage has shown a bubble in this process, every
            // later check stops here.
            if (isAlreadyShowBubbleInProcess) {
                LogWrapper.info(TAG, "checkIfShowPreviewBubble isAlreadyShowPreviewBubbleInProcess ignore")
                return@launch
            }

            if (isAllPreviewBubbleDone()) {
                LogWrapper.info(TAG, "checkIfShowPreviewBubble isAlreadyAllPreviewBubbleDone ignore")
                return@launch
            }

            // The stage is read once as a snapshot; a later stage change does not rerun the check.
            if (componentContext.commonService.observeLiveStage().stateFlow().value is EntShowLiveStage.OnAir) {
                LogWrapper.info(TAG, "checkIfShowPreviewBubble EntShowLiveStage.OnAir ignore")
                return@launch
            }

            if (componentContext.commonService.observeLiveStage().stateFlow().value is EntShowLiveStage.LiveEnded) {
                LogWrapper.info(TAG, "checkIfShowPreviewBubble EntShowLiveStage.LiveEnded ignore")
                return@launch
            }

            // Example: on a fresh install both keys are false, so bubble "1" is emitted and its
            // key saved; the process flag then blocks the matting bubble until a later process
            // finds beauty true and matting false.
            if (!readBeautyBubbleKey()) {
                val bubbleInfoNew = EntryBubbleInfo(
                    "1",
                    safeContextWrapper.getString(R.string.beauty_bubble_open_beauty),
                    null
                )
                bubbleInfoFlow.value = bubbleInfoNew
                setBeautyBubbleKey(true)
                isAlreadyShowBubbleInProcess = true

                LogWrapper.info(TAG, "checkIfShowPreviewBubble success show beauty bubble")
                return@launch
            }

            if (readMattingBubbleKey()) {
                return@launch
            }

            LogWrapper.info(TAG, "checkIfShowPreviewBubble waiting start isMattingInBlackList:${isMattingInBlackList()}")
            // reset or a new init during this wait cancels the coroutine, so no matting bubble is
            // emitted.
            delay(2_000L)

            // Checked after the wait, so type names that arrive during the delay are taken into
            // account.
            if (isMattingInBlackList()) {
                LogWrapper.info(TAG, "checkIfShowPreviewBubble isMattingInBlackList ignore")
                return@launch
            }

            if (commonSingleService().isLandScape()) {
                LogWrapper.info(TAG, "checkIfShowPreviewBubble isLandScape ignore")
                return@launch
            }

            val bubbleInfoNew = EntryBubbleInfo(
                "2",
                safeContextWrapper.getString(R.string.beauty_bubble_matting),
                null
            )
            bubbleInfoFlow.value = bubbleInfoNew
            setMattingBubbleKey(true)
            isAlreadyShowBubbleInProcess = true

            LogWrapper.info(TAG, "checkIfShowPreviewBubble success show matting bubble")
        }
    }

    /**
     * Uses the same key that setBeautyBubbleKey writes; the default false means the bubble has not
     * been shown yet.
     */
    private fun readBeautyBubbleKey() =
        run {
            defaultSharedPreferences.getBoolean(
                "beauty_tips_show_status_key_new",
                false
            )
        }

    private fun readMattingBubbleKey() =
        defaultSharedPreferences.getBoolean(
            "sp_key_bubble_show_matting_bubble_key_",
            false
        )


    /**
     * Logs both keys, then reads them again for the result; true means neither bubble is left to
     * show.
     */
    private fun isAllPreviewBubbleDone(): Boolean {
        LogHelper.appendBooleanValue(
            StringBuilder("isAlreadyAllPreviewBubbleDone beautyBubbleKey=").append(readBeautyBubbleKey())
                .append(" mattingBubbleKey="),
            readMattingBubbleKey(),
            TAG
        )

        return readBeautyBubbleKey() && readMattingBubbleKey()
    }

    /**
     * A null API or null value counts as not listed, which lets the matting bubble through.
     */
    private fun isMattingInBlackList(): Boolean {
        val blackList = componentContext.coreEffectDataApi?.observeEffectTypeNames()?.value

        LogHelper.logListValue("isMattingInBlackList blackList:", blackList, TAG)

        return blackList?.contains("matting") ?: false
    }

    private fun setBeautyBubbleKey(boolean: Boolean) {
        beautyBubbleKey = boolean

        LogWrapper.info(TAG, "set beautyBubbleKey=$boolean")

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the next read already sees the new value.
        defaultSharedPreferences.edit().putBoolean(
            "beauty_tips_show_status_key_new",
            boolean
        ).apply()
    }

    private fun setMattingBubbleKey(boolean: Boolean) {
        mattingBubbleKey = boolean

        LogWrapper.info(TAG, "set mattingBubbleKey=$boolean")

        defaultSharedPreferences.edit().putBoolean(
            "sp_key_bubble_show_matting_bubble_key_",
            boolean
        ).apply()
    }

    /**
     * Only cancels pending work; bubbleInfo and the process-wide flag keep their values.
     */
    fun reset(){
        LogWrapper.info(TAG, "reset")
        scope?.cancel()
        scope = null
    }

    /**
     * 初始化用户相关数据
     */
    fun initUserBubbleData() {
        LogWrapper.info(TAG, "initUserBubbleData")
        scope?.cancel()
        // Later context elements replace earlier ones with the same key, so the new SupervisorJob
        // takes the place of the component scope's job and Default becomes the dispatcher;
        // cancelling componentContext.scope's job therefore does not stop this scope, only reset
        // or another init does.
        scope = CoroutineScope(componentContext.scope.coroutineContext + Dispatchers.Default + SupervisorJob() + exceptionHandler)
        bubbleInfoFlow.value = null
        checkIfShowPreviewBubble()
        // Currently only logs; the on-air and ended stages are filtered inside the preview check.
        checkIfShowOnliveBubble()
    }
}

/**
 * Top-level, so its value is shared by every BubbleManage instance for the life of the process;
 * the shown code sets it to true when a bubble is emitted.
 */
var isAlreadyShowBubbleInProcess = false
    set(value) {
        field = value
        LogHelper.logBooleanValue("set isAlreadyShowBubbleInProcess=", BubbleManage::class.java.simpleName, value)
    }
