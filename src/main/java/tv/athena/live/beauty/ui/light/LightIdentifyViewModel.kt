/*
 * Exposes the light component's repository to the light-identify UI as state flows tied to
 * viewModelScope, and lets the UI clear the entrance tip. The three flows are created once, at
 * construction, from members of componentViewModel.repository. dismissEntranceTips writes NoTips
 * back through that same repository, which also supplies tipsStatusFlow. The tutorial page is
 * chosen by environment the first time it is read.
 */
package tv.athena.live.beauty.ui.light

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.light.LightComponentViewModel
import tv.athena.live.beauty.core.api.bean.BeautyEnv
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.memberFlowAsStateFlow

internal class LightIdentifyViewModel(
    private val componentViewModel: LightComponentViewModel,
    private val beautyContext: BeautyComponentContext,
) : ViewModel() {
    init {
        LogWrapper.info(TAG, "init")
    }

    /**
     * Lazy, so the environment check runs once and the chosen page stays fixed for this ViewModel.
     * A TEST env selects the test page; any other env selects the other one.
     */
    internal val tutorialUrl by lazy {
        if (beautyContext.liveBeautyConfig.env is BeautyEnv.TEST) {
            "https://h5-beauty-course-test.example/index.html"
        } else {
            "https://h5-beauty-course.example/index.html"
        }
    }

    internal val lightIdentifyType = componentViewModel.repository.memberFlowAsStateFlow(viewModelScope) {
        lightIdentifyTypeFlow
    }

    /**
     * Private, so the UI reads it only through showLightIdentify.
     */
    private val isShowLightIdentify = componentViewModel.repository.memberFlowAsStateFlow(viewModelScope) {
        isShowLightIdentifyFlow
    }

    internal val entranceTipsStatus = componentViewModel.repository.memberFlowAsStateFlow(viewModelScope) {
        tipsStatusFlow
    }

    override fun onCleared() {
        super.onCleared()
        LogWrapper.info(TAG, "onCleared")
    }

    fun dismissEntranceTips() {
        // If the repository holds no value yet, the safe call skips the update and the tip status
        // stays unchanged.
        componentViewModel.repository.value?.changeTipsStatus(LightIdentifyTipsStatus.NoTips)
    }

    fun getEntranceTipsStatus() = entranceTipsStatus

    fun getLightIdentifyType() = lightIdentifyType

    fun getTutorialUrl() = tutorialUrl

    val showLightIdentify get() = isShowLightIdentify

    companion object {
        private const val TAG = "LightIdentifyViewModel"
    }
}
