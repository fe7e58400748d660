/*
 * Drives a two-level settings menu for chroma-key matting and forwards the user's choices to the
 * matting repository. The first level holds the on/off switch, one item per server effect and an
 * entry that opens the second level. The second level holds a back item and four ways to set the
 * key color: preset green, preset blue, automatic detection, and manual picking. Each item carries
 * an action lambda that updates `selectedItem`, swaps `displayItems` between the two lists, or
 * sends a `KeyColor` or effect parameter to the repository. `initData` must run first: it builds
 * both lists, then keeps rebuilding the first level from `serverEffectFlow`. The manual picker
 * uses `convertTouchPosition`, `getColorByPosition` and `setColorToOf`.
 */
package tv.athena.live.beauty.ui.matting.viewmodel

import android.text.TextUtils
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.log.LogHelper
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.matting.MattingComponent
import tv.athena.live.beauty.component.matting.MattingComponentViewModel
import tv.athena.live.beauty.component.matting.R
import tv.athena.live.beauty.component.matting.data.ColorOptType
import tv.athena.live.beauty.component.matting.data.GreenMattingParam
import tv.athena.live.beauty.component.matting.data.GreenMattingUsingParams
import tv.athena.live.beauty.component.matting.repository.GreenMattingRepository
import tv.athena.live.beauty.core.api.bean.GreenMattingConfig
import tv.athena.live.beauty.core.framewrok.EntShowLiveStage
import tv.athena.live.beauty.core.framewrok.ILiveStatusService
import tv.athena.live.beauty.core.scope
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.ui.bridge.toastService
import tv.athena.live.beauty.ui.business.utils.OfSizeUtils
import tv.athena.live.beauty.ui.matting.model.greenmatting.AbstractGreenMattingSettingItem
import tv.athena.live.beauty.ui.matting.model.greenmatting.GreenMattingColorItem
import tv.athena.live.beauty.ui.matting.model.greenmatting.GreenMattingCommonItem
import tv.athena.live.beauty.ui.matting.model.greenmatting.GreenMattingReturnItem
import tv.athena.live.beauty.ui.matting.model.greenmatting.GreenMattingScopeItem
import tv.athena.live.beauty.ui.matting.model.greenmatting.GreenMattingSwitchItem
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.beautyInjectContext
import tv.athena.live.beauty.utils.safeContextWrapper
import tv.athena.live.videoeffect.api.CLOCKWISE_ANGLE
import tv.athena.live.beauty.component.common.liveStatusService
import tv.athena.live.beauty.component.common.videoEffectService

/**
 * The repository is looked up again from `greenMattingRepoFlow.value` on each use. When that value
 * is not a `GreenMattingRepository`, every repository call in this class is skipped or only
 * logged.
 */
class GreenMattingSettingViewModel(
    private val beautyComponentContext: BeautyComponentContext,
    private val componentViewModel: MattingComponentViewModel
) :
    ViewModel() {

    /**
     * Calls `observeGreenMattingConfig()` on every read. `initSecondItems` reads `.value` once
     * while building each preset color item.
     */
    private val greenMattingConfigFlow: StateFlow<GreenMattingConfig?>
        get() {
            return (beautyComponentContext.coreEffectDataApi.observeGreenMattingConfig())
        }

    companion object {
        private const val LOG_TAG = "green==GreenMattingSettingViewModel"
    }

    /**
     * Captured once when the ViewModel is constructed. If the repository is not a
     * `GreenMattingRepository` at that moment, this stays null and `initData` never adds server
     * effect items, even if a repository appears later.
     */
    private val serverEffectFlow: StateFlow<List<ServerEffect>?>? =
        (componentViewModel.greenMattingRepoFlow.value as?GreenMattingRepository)?.effectResListFlow
    /**
     * Set in `init` and stays null when `commonService` is null. In that case the manual-pick item
     * skips its on-air check.
     */
    private val liveStatusService: ILiveStatusService?
    //一级和二级菜单的集合
    private val firstItems = mutableListOf<AbstractGreenMattingSettingItem>()
    /**
     * `firstItems` and `secondItems` are edited in place, so holders of the same list instance,
     * such as `displayItems`, see the new contents without a new emission.
     */
    private val secondItems = mutableListOf<AbstractGreenMattingSettingItem>()

    //全部待显示的item集合
    val displayItems = MutableStateFlow<List<AbstractGreenMattingSettingItem>>(firstItems)

    //点中的item
    var selectedItem: MutableStateFlow<AbstractGreenMattingSettingItem?> = MutableStateFlow(null)

    //通知界面更新
    var onDataRefreshed: (() -> Unit)? = null

    //是否直接进入二级菜单
    var secondLevel = false

    init {
        // A null `commonService` leaves `liveStatusService` null rather than failing.
        val common = beautyComponentContext.commonService
        liveStatusService = common?.liveStatusService
    }

    /**
     * Runs asynchronously and returns at once. The color that `startAutoGetBgColor` detects is
     * applied as the `KeyColor` segment parameter only when it is non-null; a null result is only
     * logged.
     */
    private fun startAiGetColor() {
        LogWrapper.info(LOG_TAG, "startAiGetColor")
        viewModelScope.launch {
            val greenMattingRepository =
                componentViewModel.greenMattingRepoFlow.value as? GreenMattingRepository
                    ?: return@launch
            val hexColor = greenMattingRepository.startAutoGetBgColor()
            LogHelper.appendStringValue(
                StringBuilder("startAiGetColor hexColor:"),
                hexColor,
                LOG_TAG
            )
            if (hexColor != null) {
                val aiGreenMattingParam = GreenMattingParam(
                    "KeyColor",
                    hexColor,
                    GreenMattingParam.ParamsType.SEGMENT.id
                )
                // The update runs in a second coroutine, so applying the parameter does not delay
                // the end of the detection coroutine.
                viewModelScope.launch {
                    greenMattingRepository.updateCurUsingGreenMattingParam(
                        "KeyColor",
                        aiGreenMattingParam
                    )
                }
            }
        }
    }

    /**
     * Records in the repository which color option is current; does nothing when no repository is
     * present.
     */
    private fun updateCurColorOptType(optType: ColorOptType) {
        LogWrapper.info(LOG_TAG, "updateCurColorOptType optType:" + optType)
        (componentViewModel.greenMattingRepoFlow.value as? GreenMattingRepository)?.updateCurColorOptType(optType)
    }

    //更新用户选择的挖绿的校准颜色（调用材质的接口）
    private fun updateMattingColorParams(color: String?) {
        // Applies a concrete hex string as `KeyColor`, in the same form `startAiGetColor` and
        // `setColorToOf` use.
        LogWrapper.info(LOG_TAG, "updateMattingColorParams  color:" + color)
        viewModelScope.launch {
            // The AI and manual items have no `colorName`, but they never reach this method,
            // because `onColorItemClick` routes them elsewhere.
            if (color == null) {
                LogWrapper.info(LOG_TAG, "updateMattingColorParams error color null")
                return@launch
            }
            val greenMattingRepository =
                componentViewModel.greenMattingRepoFlow.value as? GreenMattingRepository
            if (greenMattingRepository != null) {
                val params = GreenMattingParam(
                    "KeyColor",
                    color,
                    GreenMattingParam.ParamsType.SEGMENT.id
                )
                greenMattingRepository.updateCurUsingGreenMattingParam(
                    "KeyColor",
                    params
                )
            } else {
                LogWrapper.info(
                    LOG_TAG,
                    "updateMattingColorParams error mGreenMattingRepository null"
                )
            }
        }
    }

    //是否已经启用了挖绿
    private fun hasGreenMatting(): Boolean {
        // Reads a snapshot of `switchInfoFlow`, so the result is false when the repository is
        // absent or its switch info is null, and it does not follow later changes.
        return (componentViewModel.greenMattingRepoFlow.value as? GreenMattingRepository)?.let {
            val greenMattingInfo = it.switchInfoFlow.value
            LogWrapper.info(LOG_TAG, "hasGreenMatting greenMattingInfo:" + greenMattingInfo)
            greenMattingInfo?.isEnabled ?: false
        } ?: kotlin.run { false }
    }

    //首次加载一级菜单时，清空集合，再添加“开关”和“背景选择Scope”选项
    private fun initFirstItems() {
        // Builds exactly two items, the switch and the scope entry. `refreshFirstData` uses
        // `first()` and `last()` to find them, and a size of 2 as the sign that the list is fresh.
        LogWrapper.info(LOG_TAG, "initFirstItems:")
        firstItems.clear()
        val switchItem = GreenMattingSwitchItem()
        switchItem.checked = hasGreenMatting()
        // The mutex check blocks only turning the switch on; turning it off always goes through.
        // `checked` is flipped before `onSwitchItemClick` because that method reads the flipped
        // value as the new state.
        switchItem.action = action@{
            val hasMutex = (componentViewModel.greenMattingRepoFlow.value as?
                    GreenMattingRepository)?.isMattingMutexWithEffect()
            //当前美颜/滤镜/其他功能已开启，无法开启AI挖绿功能
            if (!switchItem.checked && (hasMutex == true)) {
                LogWrapper.info(LOG_TAG, "GreenMattingSwitchItem mutex,ignore")
                return@action
            }
            selectedItem.value = switchItem
            switchItem.checked = !switchItem.checked
            onSwitchItemClick(switchItem)
            onDataRefreshed?.invoke()
        }
        firstItems.add(switchItem)
        //选择背景效果的Scope
        val scopeItem = GreenMattingScopeItem().apply {
            tag = beautyInjectContext.getString(R.string.n0)
            position =
                R.drawable.i1
            // Opens the second level only when the repository's switch info says matting is
            // enabled, rather than checking `switchItem.checked`. Otherwise it shows a toast and
            // leaves the display unchanged.
            action = action@{
                if ((componentViewModel.greenMattingRepoFlow.value as? GreenMattingRepository?)?.switchInfoFlow?.value?.isEnabled == true) {
                    LogWrapper.info(LOG_TAG, "GreenMattingScopeItem onClick. open=true")
                    selectedItem.value = this
                    displayItems.value = secondItems
                } else {
                    LogWrapper.info(LOG_TAG, "GreenMattingScopeItem onClick. open=false")
                    toastService.showToast(
                        beautyInjectContext.getString(R.string.q0)
                    )
                }
            }
        }
        firstItems.add(scopeItem)
    }

    //首次加载二级菜单时，清空集合，再添加一个“返回”选项Item，背景颜色Item
    private fun initSecondItems() {
        LogWrapper.info(LOG_TAG, "initSecondItems:")
        // Rebuilding clears the old items first, so calling this again does not duplicate entries.
        secondItems.clear()
        // Points `displayItems` back at the first-level list instance, including any server effect
        // items added since.
        val returnItem = GreenMattingReturnItem().apply {
            action = {
                selectedItem.value = this
                displayItems.value = firstItems
            }
        }
        secondItems.add(returnItem)
        //通过颜色板，选择背景
        val greenBgItem = GreenMattingColorItem().apply {
            position =
                R.drawable.f1
            tag = beautyInjectContext.getString(R.string.e0)
            // The hard-coded hex is used unless the config's `chromaKeyColorGreen` is non-empty.
            // The config is read only here, so a later config change is seen only after this
            // method runs again.
            colorName = "#00833b"//默认选择的背景色
            LogWrapper.info(LOG_TAG, "initSecondItems green greenMattingConfig=" + greenMattingConfigFlow.value)
            greenMattingConfigFlow.value?.let { it ->
                if (!TextUtils.isEmpty(it.chromaKeyColorGreen)) {
                    colorName = it.chromaKeyColorGreen
                }
            }
            colorOpt = ColorOptType.SET_GREEN
            action = {
                selectedItem.value = this
                onColorItemClick(this)
            }
        }
        secondItems.add(greenBgItem)
        val blueBgItem = GreenMattingColorItem().apply {
            position =
                R.drawable.Z0
            tag = beautyInjectContext.getString(R.string.d0)
            // Same fallback rule as the green item, using `chromaKeyColorBlue`.
            colorName = "#0021a0"//默认选择的背景色蓝色
            LogWrapper.info(LOG_TAG, "initSecondItems blue greenMattingConfig=" + greenMattingConfigFlow.value)

            greenMattingConfigFlow.value?.let { it ->
                if (!TextUtils.isEmpty(it.chromaKeyColorBlue)) {
                    colorName = it.chromaKeyColorBlue
                }
            }
            colorOpt = ColorOptType.SET_BLUE
            action = {
                selectedItem.value = this
                onColorItemClick(this)
            }
        }
        secondItems.add(blueBgItem)
        //AI识别背景颜色
        val aiColorItem = GreenMattingColorItem().apply {
            position =
                R.drawable.Y0
            tag = beautyInjectContext.getString(R.string.c0)
            // Has no `colorName`; `onColorItemClick` starts detection for this option instead of
            // applying a stored color.
            colorOpt = ColorOptType.AI_GET_COLOR
            action = {
                selectedItem.value = this
                onColorItemClick(this)
            }
        }
        secondItems.add(aiColorItem)
        //手动取色
        val manualColorItem = GreenMattingColorItem().apply {
            position =
                R.drawable.k1
            tag = beautyInjectContext.getString(R.string.f0)
            colorOpt = ColorOptType.AUTO_GET_COLOR
            // Manual picking is refused with a toast while the live stage is `OnAir`. When the
            // service, its flow or the stage is null, the check is skipped and picking proceeds.
            action = action@{
                liveStatusService?.liveStageFlow?.value?.let { stage ->
                    if (stage is EntShowLiveStage.OnAir) {
                        toastService.showToast(
                            safeContextWrapper.getString(
                                R.string.i0
                            )
                        )
                        return@action
                    }
                }
                selectedItem.value = this
                onColorItemClick(this)
            }
        }
        secondItems.add(manualColorItem)
    }

    //点击Scope二级菜单中颜色的的处理
    private fun onColorItemClick(colorItem: GreenMattingColorItem) {
        LogWrapper.info(LOG_TAG, "onColorItemClick colorItem:" + colorItem)
        // For the two presets, the stored hex is applied and then the option type is recorded. For
        // AI, detection starts and the type is recorded at once, before detection finishes. For
        // manual picking, the setting dialog is closed and the picker view is shown with this
        // ViewModel; no option type is recorded in that branch.
        when (colorItem.colorOpt) {
            ColorOptType.SET_GREEN -> {
                updateMattingColorParams(colorItem.colorName)
                updateCurColorOptType(ColorOptType.SET_GREEN)
            }
            ColorOptType.SET_BLUE -> {
                updateMattingColorParams(colorItem.colorName)
                updateCurColorOptType(ColorOptType.SET_BLUE)
            }
            ColorOptType.AI_GET_COLOR -> {
                startAiGetColor()
                updateCurColorOptType(ColorOptType.AI_GET_COLOR)
            }
            ColorOptType.AUTO_GET_COLOR -> {
                componentViewModel?.greenMattingDialogManager?.dismissSettingDialog()
                componentViewModel?.greenMattingDialogManager?.showTakeColorView(this)
            }
            // An item with no `colorOpt` does nothing.
            null -> {}
        }
    }

    //开关项点击
    private fun onSwitchItemClick(switchItem: GreenMattingSwitchItem) {
        // The caller has already flipped `checked`, so `true` here means the user just turned
        // matting on; the same value is sent to the component and to statistics.
        val hasSelected = switchItem.checked
        componentViewModel.setGreenMattingSwitchState(hasSelected)
        componentViewModel.statisticsReport?.reportSwitchChange(hasSelected)
        LogHelper.logBooleanValue("onSwitchItemClick hasSelected:", LOG_TAG, hasSelected)
    }

    /**
     * Called for every emission of `serverEffectFlow`. The first list is rebuilt as: switch, then
     * one item per effect in list order, then the scope entry.
     */
    private fun refreshFirstData(effectList: List<ServerEffect>?) {
        LogHelper.logListValue("refreshFirstData effectList:", effectList, LOG_TAG)
        // After one refresh with n effects the list holds 2 + n items. For example, 3 effects make
        // 5 items, so the next emission rebuilds the two fixed items, and the switch re-reads its
        // state from the repository. With 0 effects the size stays 2 and the existing items are
        // reused.
        if (firstItems.size != 2) {
            initFirstItems()
        }
        // A null effect list leaves the items unchanged and fires no refresh callback; an empty
        // list leaves only the switch and the scope entry.
        effectList?.let {
            val realItems = mutableListOf<AbstractGreenMattingSettingItem>()
            //第一项是开关
            realItems.add(firstItems.first())//不能直接remove,否则无法再次显示数据
            //插入所有中间部分
            for (item in it) {
                // The effect's `name` becomes the tag, and its `thumb` and `selectedThumb` go to
                // `title` and `description`, with empty strings when null. Selecting the item is
                // allowed only while matting is enabled; otherwise a toast is shown.
                val commonItem = GreenMattingCommonItem().apply {
                    tag = item.name
                    title = item.thumb ?: ""
                    description = item.selectedThumb ?: ""
                    action = action@{
                        if ((componentViewModel.greenMattingRepoFlow.value as? GreenMattingRepository?)?.switchInfoFlow?.value?.isEnabled == true) {
                            selectedItem.value = this
                        } else {
                            toastService.showToast(
                                beautyInjectContext.getString(R.string.q0)
                            )
                        }
                    }
                    effect = item
                }
                realItems.add(commonItem)
            }
            //最后一项是背景选择Scope
            realItems.add(firstItems.last())//可以直接add

            // The same list instance is refilled in place. Assigning it to the `StateFlow` again
            // would not emit because the instance is unchanged, so `onDataRefreshed` is what tells
            // the UI to redraw.
            firstItems.clear()
            firstItems.addAll(realItems)
            onDataRefreshed?.invoke()
        }
    }

    /**
     * 根据原始的触摸点，从横屏转换为竖屏，得到转化后新的触摸点
     */
    fun convertTouchPosition(
        posParams: IntArray,
        viewWidth: Int,
        viewHeight: Int
    ): Triple<IntArray, IntArray, IntArray> {
        // Needs at least two elements in `posParams`. Returns the touch point, view size and
        // capture size, all expressed in portrait orientation.
        var touchX = posParams[0]
        var touchY = posParams[1]
        var viewX = viewWidth
        var viewY = viewHeight
        // The capture size stays 0×0 when the video effect service or its `captureSize` is
        // unavailable.
        var captureWidth = 0
        var captureHeight = 0
        val matting = (componentViewModel.component as? MattingComponent)
        matting?.componentContext?.commonService?.videoEffectService?.captureSize?.let {size ->
            captureWidth = size.width
            captureHeight = size.height
        }
        // When `rotateAngle` is null, the touch point and both sizes are returned unchanged.
        matting?.componentContext?.commonService?.videoEffectService?.rotateAngle?.let {
            // The point is rotated and both sizes are swapped. Example: view 1920×1080 with touch
            // (1800, 300) gives rotateX = 120, so the new touch is (300, 120) and the view becomes
            // 1080×1920.
            if (it.value == CLOCKWISE_ANGLE.Deg0.value) {   //home在最右边, 预览图片逆时针旋转90度
                //由于要取色的是竖屏的位置，此时要将触摸点逆时针旋转90度
                val rotateX = viewX - touchX
                val rotateY = touchY
                LogWrapper.info(
                    LOG_TAG,
                    "rotatePositionIfNeed 横置,home 键靠右 touchX:" + touchX + " touchY:" + touchY + " rotateX:" + rotateY + " rotateY:" + rotateX
                )
                //交换x、y值
                touchX = rotateY
                touchY = rotateX
                //交换预览图片宽高
                val temp = viewX
                viewX = viewY
                viewY = temp
                //交换拍摄宽高
                val temp1 = captureWidth
                captureWidth = captureHeight
                captureHeight = temp1
            } else if (it.value == CLOCKWISE_ANGLE.Deg180.value) {    //home在最左边, 预览图片顺时针旋转90度
                val rotateX = touchX
                val rotateY = viewY - touchY
                LogWrapper.info(
                    LOG_TAG,
                    "rotatePositionIfNeed 横置,home 键靠左 touchX:" + touchX + " touchY:" + touchY + " rotateX:" + rotateY + " rotateY:" + rotateX
                )
                //交换x、y值
                touchX = rotateY
                touchY = rotateX
                //交换预览图片宽高
                val temp = viewX
                viewX = viewY
                viewY = temp
                //交换拍摄宽高
                val temp1 = captureWidth
                captureWidth = captureHeight
                captureHeight = temp1
            } else if (it.value == CLOCKWISE_ANGLE.Deg270.value) {    //home键在上面, 预览图片反向旋转180度
                //不用交换x、y值
                val rotateX = viewX - touchX
                val rotateY = viewY - touchY
                LogWrapper.info(
                    LOG_TAG,
                    "rotatePositionIfNeed 竖置,home 键靠上 touchX:" + touchX + " touchY:" + touchY + " rotateX:" + rotateX + " rotateY:" + rotateY
                )
                touchX = rotateX
                touchY = rotateY
            } else { //home键在下面, 无需旋转
                LogWrapper.info(LOG_TAG, "rotatePositionIfNeed 竖置,home 键在下面 touchX:" + touchX + " touchY:" + touchY + " rotateX:" + touchX + " rotateY:" + touchY)
            }
        }
        return Triple(intArrayOf(touchX, touchY), intArrayOf(viewX, viewY), intArrayOf(captureWidth, captureHeight))
    }

    /**
     * Null or empty input is ignored. The update runs in the imported `scope` instead of
     * `viewModelScope`, so clearing this ViewModel does not cancel it.
     */
    fun setColorToOf(hexColor: String?) {
        LogHelper.logConcatError("setColorToOf: color=", hexColor, LOG_TAG)
        if (hexColor.isNullOrEmpty()) {
            LogWrapper.info(LOG_TAG, "setColorToOf: return. color=$hexColor")
            return
        }
        val params = GreenMattingParam("KeyColor", hexColor, GreenMattingParam.ParamsType.SEGMENT.id)
        scope.launch {
            (componentViewModel.greenMattingRepoFlow.value as? GreenMattingRepository)?.updateCurUsingGreenMattingParam(
                "KeyColor",
                params
            )
        }
    }

    //更新当前使用的服务端挖绿参数
    fun updateMattingParams(curServerEffect: ServerEffect?, curValue: Float) {
        // The parameter name comes from `topicName` and the type from `topicType`. The value is
        // the float as text, so 0.5f is sent as "0.5". A null effect, a missing repository or a
        // null `topicName` aborts without any update.
        LogWrapper.info(
            LOG_TAG,
            "updateMattingParams curServerEffect:" + curServerEffect + " curValue:" + curValue
        )
        viewModelScope.launch {
            if (curServerEffect == null) return@launch
            val mGreenMattingRepository =
                componentViewModel.greenMattingRepoFlow.value as? GreenMattingRepository
            if (mGreenMattingRepository == null) {
                LogWrapper.info(
                    LOG_TAG,
                    "updateMattingParams error mGreenMattingRepository null"
                )
                return@launch
            }
            val paramsName = curServerEffect.topicName
            if (paramsName == null) {
                LogWrapper.info(
                    LOG_TAG,
                    "updateMattingParams error paramsName null"
                )
                return@launch
            }
            val paramsType = curServerEffect.topicType
            val greenMattingParam = GreenMattingParam(paramsName, curValue.toString(), paramsType)
            mGreenMattingRepository.updateCurUsingGreenMattingParam(
                paramsName, greenMattingParam
            )
        }
    }

    /**
     * 点击取色时，将选择的点转为capture纹理上的点，再取该点的颜色
     */
    suspend fun getColorByPosition(
        posParams: IntArray,
        viewWidth: Int,
        viewHeight: Int,
        captureWidth: Int,
        captureHeight: Int,
    ): Pair<String?, IntArray> {
        LogWrapper.info(
            LOG_TAG, "getColorByPosition: 纹理宽高：captureWidth=$captureWidth" +
                    ", captureHeight=$captureHeight, View宽高：w=$viewWidth" +
                    ", h=$viewHeight posParams=${posParams.contentToString()}"
        )
        // Maps the view point onto the capture texture using the texture and view sizes; the
        // result is then truncated to integers.
        val texturePoint = OfSizeUtils.calculateOfPosition(
            captureWidth, captureHeight, viewWidth, viewHeight, posParams[0], posParams[1]
        )
        // Only the upper bound is clamped. Example: with captureWidth 1080, a mapped x of 1080
        // becomes 1079, while values below the width are kept as they are.
        val x = if (texturePoint[0].toInt() >= captureWidth) {
            captureWidth - 1
        } else texturePoint[0].toInt()
        val y = if (texturePoint[1].toInt() >= captureHeight) {
            captureHeight - 1
        } else texturePoint[1].toInt()
        // The result is null when no repository is present; only its first element, the color, is
        // used.
        val result = (componentViewModel.greenMattingRepoFlow.value as? GreenMattingRepository)
            ?.startManualGetBgColor(intArrayOf(x, y))
        LogWrapper.info(
            LOG_TAG,
            "getColorByPosition result=${result?.first},${result?.second?.contentToString()}" +
                    " OF坐标：x=$x, y=$y" +
                    ",原坐标 x=${posParams[0]}, y=${posParams[1]}"
        )
        // Returns the original touch position, not the texture point, paired with the color, which
        // may be null.
        return kotlin.Pair(result?.first, posParams)
    }

    fun initData() {
        // Both lists are built before collection starts, because `refreshFirstData` relies on the
        // switch and scope items already existing.
        initFirstItems()
        initSecondItems()
        //开始从serverEffectFlow中不断取挖绿背景数据，然后不断加到列表化
        viewModelScope.launch {
            // Collection lasts until `viewModelScope` is cancelled. Calling `initData` again
            // starts another collector and rebuilds the lists.
            serverEffectFlow?.collect { effectList ->
                refreshFirstData(effectList)
            }
        }
        // `secondLevel` must be set before `initData` runs, because it only chooses which list is
        // shown first.
        if (secondLevel) {
            displayItems.value = secondItems
        } else {
            displayItems.value = firstItems
        }
    }

    //重置所有数据
    fun resetGreenMattingSetting() {
        // Clears the selection, replaces the in-use parameters with an empty
        // `GreenMattingUsingParams`, clears the custom background path, and starts automatic color
        // detection with AI recorded as the current option. Without a repository, only the
        // selection is cleared.
        LogWrapper.info(LOG_TAG, "resetGreenMattingSetting")
        selectedItem.value = null
        val mGreenMattingRepository =
            componentViewModel.greenMattingRepoFlow.value as? GreenMattingRepository
        if (mGreenMattingRepository != null) {
            //清空当前所有材质参数
            viewModelScope.launch {
                mGreenMattingRepository.updateUsingParamsFlow(
                    GreenMattingUsingParams()
                )
            }
            //清空自定义背景
            mGreenMattingRepository.bgPathFlow.value = null
            //触发取色动作
            startAiGetColor()
            //默认的背景是AI识别背景，这个背景的触发也带有取色属性
            mGreenMattingRepository.updateCurColorOptType(ColorOptType.AI_GET_COLOR)
        }
    }
}
