/*
 * Owns the coroutine scope and the LightIdentifyRepository for the light component.
 * attachComponent first reads the video effect service and creates the statistics object, then
 * builds a scope and publishes a new repository through repositoryFlow. A user change cancels the
 * scope and rebuilds both the scope and the repository. Detach cancels the scope and drops the
 * service reference. initServices must run before initScope, because createLightRepo builds
 * nothing while videoEffectApi is null.
 */
package tv.athena.live.beauty.component.light

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

import tv.athena.live.beauty.component.base.BaseComponentViewModel
import tv.athena.live.beauty.ui.light.LightIdentifyRepository
import tv.athena.live.beauty.ui.statistics.CameraFillingLightStatistics
import tv.athena.live.beauty.utils.KT
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.videoeffect.api.IVideoEffectService
import tv.athena.live.beauty.component.common.loginService
import tv.athena.live.beauty.component.common.videoEffectService

class LightComponentViewModel : BaseComponentViewModel<LightComponent>() {

    private var scope: CoroutineScope? = null
    private var videoEffectApi: IVideoEffectService? = null
    internal var statistics: CameraFillingLightStatistics? = null
    private val repositoryFlow = MutableStateFlow<LightIdentifyRepository?>(null)
    /**
     * Exceptions that escape coroutines in this scope are logged here instead of crashing.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        LogWrapper.error(logTag, "coroutine error", throwable)
    }

    companion object {
        const val logTag = "LightComponentViewModel"
    }

    override fun attachComponent(component: LightComponent) {
        super.attachComponent(component)
        // This order is required: initScope calls createLightRepo, which needs the videoEffectApi
        // set by initServices.
        initServices(component)
        initScope(component)
    }


    private fun initServices(component: LightComponent) {
        videoEffectApi = component.componentContext.commonService.videoEffectService
        statistics = CameraFillingLightStatistics(component.componentContext)
    }

    private fun createLightRepo(component: LightComponent) {
        val user = component.componentContext.commonService.loginService.getLoginedUserFlow().value
        // The log shows uid 0 when no user is logged in, but the repository is built either way.
        LogWrapper.info(logTag, "createLightRepo: uid=${user?.uid ?: 0L}")
        // Builds the repository only when both the scope and the video effect service exist
        KT.safeLet(scope, videoEffectApi) { scope, videoEffectApi ->
            repositoryFlow.tryEmit(LightIdentifyRepository(videoEffectApi, scope, component.componentContext))
        }
    }

    private fun initScope(component: LightComponent) {
        // Later context elements override earlier ones. Dispatchers.Default replaces the component
        // scope's dispatcher, and the new SupervisorJob replaces its Job, so this scope is
        // cancelled only through releaseScope, and one failing child does not cancel its siblings.
        scope = CoroutineScope(
            component.componentContext.scope.coroutineContext +
                Dispatchers.Default + SupervisorJob() + exceptionHandler
        )
        createLightRepo(component)
    }

    private fun releaseScope() {
        LogWrapper.info(logTag, "[onUserDestroy]")
        // Setting scope to null after cancelling means a later createLightRepo builds nothing
        // until initScope runs again.
        scope?.cancel()
        scope = null
    }

    override fun detachComponent() {
        super.detachComponent()
        releaseScope()
        videoEffectApi = null
    }

    override fun onUserChange(beforeUid: Long?, afterUid: Long?) {
        super.onUserChange(beforeUid, afterUid)
        // The rebuild only happens while a component is attached; after detach, getComponent gives
        // null and no new scope is made.
        releaseScope()
        getComponent()?.let { initScope(it) }
    }

    /**
     * This exposes repositoryFlow as read-only, so only this class can emit repositories.
     */
    val repository: StateFlow<LightIdentifyRepository?>
        get() = repositoryFlow

    fun getStatistics() = statistics

    fun setStatistics(statistics: CameraFillingLightStatistics?) {
        this.statistics = statistics
    }
}
