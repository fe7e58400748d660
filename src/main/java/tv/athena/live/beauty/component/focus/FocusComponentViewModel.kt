/*
 * A view model holding the focus feature's state: the focus-enable flow, the lazily built preview
 * element manager, the fill-light statistics and a flow of the current EntShowMediaRepository.
 * attachComponent fetches services, builds a coroutine scope and then emits a new repository. A
 * user change cancels that scope and repeats scope and repository creation, so observers of
 * repoFlow see a fresh repository for each user.
 */
package tv.athena.live.beauty.component.focus

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import tv.athena.live.beauty.component.base.BaseComponentViewModel
import tv.athena.live.beauty.component.focus.statistics.CameraFillingLightStatistics
import tv.athena.live.beauty.ui.focus.EntShowMediaRepository
import tv.athena.live.beauty.ui.preview.FocusPreviewElementManager
import tv.athena.live.beauty.utils.KT
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.videoeffect.api.IVideoEffectService
import tv.athena.live.beauty.component.common.loginService
import tv.athena.live.beauty.component.common.videoEffectService

class FocusComponentViewModel : BaseComponentViewModel<FocusComponent>() {

    private var videoEffectService: IVideoEffectService? = null

    var lightStatistics: CameraFillingLightStatistics? = null

    private val repoState = MutableStateFlow<EntShowMediaRepository?>(null)

    private var scope: CoroutineScope? = null

    /**
     * Starts as null, meaning no enable or disable has been requested yet.
     */
    val focusEnabledState = MutableStateFlow<Boolean?>(null)

    /**
     * Built on first access; if component or its context is null at that point, the lazy stores
     * null and keeps returning null.
     */
    val previewElementManager: FocusPreviewElementManager? by lazy {
        KT.safeLet(component?.componentContext, this) { ctx, model ->
            FocusPreviewElementManager(ctx, model)
        }
    }

    /**
     * 全局异常捕获
     */
    private val exceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        // Uncaught coroutine failures in the scope are only logged.
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            LogWrapper.error(TAG, "coroutine error", exception)
        }
    }

    val repoFlow: StateFlow<EntShowMediaRepository?>
        get() = repoState

    /**
     * 第一步，初始化服务并创建协程作用域
     */
    override fun attachComponent(component: FocusComponent) {
        super.attachComponent(component)
        initServices(component)
        createScope(component)
    }

    /**
     * 初始化一些服务
     */
    private fun initServices(component: FocusComponent) {
        videoEffectService = component.componentContext.commonService.videoEffectService
        lightStatistics = CameraFillingLightStatistics(component.componentContext)
    }

    private fun createRepository(component: FocusComponent) {
        val uid = component.componentContext.commonService.loginService.getLoginedUserFlow().value?.uid
        LogWrapper.info(TAG, "createRepo: uid=${uid?:0L}")
        // The repository is emitted only while a scope exists; createScope sets one just before
        // calling here.
        if(scope != null) {
            repoState.tryEmit(EntShowMediaRepository(component.componentContext))
        }
    }

    private fun createScope(component: FocusComponent) {
        // The new SupervisorJob takes the place of the Job from the component's context, and it
        // keeps one failed child from cancelling the others.
        scope = CoroutineScope(
            component.componentContext.scope.coroutineContext +
                    Dispatchers.IO +
                    SupervisorJob() +
                    exceptionHandler
        )
        createRepository(component)
    }

    private fun cancelScope() {
        LogWrapper.info(TAG, "[onUserDestroy]")
        // Cancels the scope and clears it, so createRepository emits nothing until a new scope is
        // made.
        scope?.cancel()
        scope = null
    }

    /**
     * 第二步，组件销毁的时候，释放相关服务
     */
    override fun detachComponent() {
        super.detachComponent()
        videoEffectService = null // NOTICE：重要
    }

    /**
     * 用户切换的时候，重建协程作用域和Repository
     */
    override fun onUserChange(
        beforeUid: Long?, afterUid: Long?
    ) {
        super.onUserChange(beforeUid, afterUid)
        cancelScope()
        // Nothing is rebuilt when no component is attached.
        component?.run {
            createScope(this)
        }
    }

    companion object {
        const val TAG = "FocusComponentViewModel"
    }
}
