/*
 * Keeps one NegativeFeedbackRepository alive per attached component and logged-in user, and can
 * publish a text summary of its detection results. Attaching stores the video effect service and
 * then builds a coroutine scope and the repository. A user change cancels the scope and builds
 * both again, and detaching cancels the scope and releases the repository. The repository is
 * created only when both the scope and the service are non-null. Four collectors write into one
 * shared map, and each write can redraw the debug text in debugInfoFlow.
 */
package tv.athena.live.beauty.component.negative

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import tv.athena.live.beauty.component.base.BaseComponentViewModel
import tv.athena.live.beauty.ui.negativefeedback.NegativeFeedbackRepository
import tv.athena.live.beauty.utils.KT
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.videoeffect.api.IVideoEffectService
import tv.athena.live.beauty.component.common.loginService
import tv.athena.live.beauty.component.common.videoEffectService

class NegativeComponentViewModel : BaseComponentViewModel<NegativeComponent>() {
    private var videoEffectService: IVideoEffectService? = null

    private val repositoryFlow = MutableStateFlow<NegativeFeedbackRepository?>(null)

    private var scope: CoroutineScope? = null

    /**
     * Logs uncaught coroutine failures. Because the scope uses a SupervisorJob, one failed
     * collector does not cancel the others.
     */
    private val exceptionHandler = object : CoroutineExceptionHandler,
        AbstractCoroutineContextElement(CoroutineExceptionHandler) {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            LogWrapper.error(TAG, "coroutine error", exception)
        }
    }

    /**
     * 负反馈模块的调试信息
     */
    val debugInfoFlow = MutableStateFlow<String>("")
    /**
     * 是否开启调试信息显示
     */
    var debugInfoEnabled = false

    override fun attachComponent(context: NegativeComponent) {
        super.attachComponent(context)
        // The service must be set before initScope, because createRepo skips building the
        // repository when the service is null.
        initVideoEffectService(context)
        initScope(context)
    }

    override fun detachComponent() {
        super.detachComponent()
        videoEffectService = null
        scope?.cancel()
        scope = null
        // The scope is cancelled before the repository is released, so no collector is still
        // reading it.
        repositoryFlow.value?.release()
        repositoryFlow.value = null
    }

    override fun onUserChange(beforeUid: Long?, afterUid: Long?) {
        super.onUserChange(beforeUid, afterUid)
        // The old repository is not released here; createRepo releases it before building the
        // replacement.
        cancelScope()
        component?.let { initScope(it) }
    }

    private fun initVideoEffectService(component: NegativeComponent) {
        videoEffectService =
            with(component.componentContext.commonService) { this.videoEffectService }
    }

    /**
     * 创建Repo（包含初始化）
     */
    private fun createRepo(component: NegativeComponent) {
        repositoryFlow.value?.release()
        with(component.componentContext.commonService.loginService) {
            val loginedUser = loginedUserFlow.value
            LogWrapper.info(TAG, "createRepo: uid=${loginedUser?.uid ?: 0L}")
        }
        // 视频服务和scope都初始化完成，创建Repository
        KT.safeLet(
            scope,
            videoEffectService
        ) { scope, videoEffectApi ->
            NegativeFeedbackRepository(component.componentContext, component, videoEffectApi, scope)
                .also { repo ->
                    repositoryFlow.value = repo
                    launchDevInfoCollection(component, repo)
                }
        }
    }

    private fun cancelScope() {
        LogWrapper.info(TAG, "[onUserDestroy]")
        scope?.cancel()
        scope = null
    }

    private fun initScope(component: NegativeComponent) {
        // The new SupervisorJob replaces the Job from the component scope. This scope is therefore
        // cancelled only through cancelScope or detachComponent.
        scope = CoroutineScope(
            component.componentContext.scope.coroutineContext + Dispatchers.Default + SupervisorJob() + exceptionHandler
        )
        createRepo(component)
    }

    private fun launchDevInfoCollection(
        component: NegativeComponent,
        repository: NegativeFeedbackRepository
    ) {
        // 收集展示用的开发信息
        val devInfo = HashMap<String, Any?>(3)
        // 人像偏移
        scope?.launch {
            repository.resultFlow
                .map {
                    // A null result maps to false. stateIn starts from null, so the entry reads
                    // null until the first result arrives, and repeated equal booleans are
                    // dropped.
                    it != null && it.getPosition() == 1
                }
                .stateIn(this, SharingStarted.Eagerly, null)
                .collect {
                    synchronized(devInfo) {
                        devInfo["人像偏移"] = it
                        emitDevInfo(repository, devInfo)
                    }
                }
        }
        // 镜头污渍
        scope?.launch {
            repository
                .resultFlow
                .map {
                    // A fuzzy value of 0 gives true, and any other value or a null result gives
                    // false.
                    it != null && it.getFuzzy() == 0
                }
                .stateIn(this, SharingStarted.Eagerly, null)
                .collect {
                    synchronized(devInfo) {
                        devInfo["镜头污渍"] = it
                        emitDevInfo(repository, devInfo)
                    }
                }
        }
        scope?.launch {
            // 包含人脸
            with(component.componentContext.commonService) {
                // Gives true only when face data exists and has at least one frame. There is no
                // stateIn here, so each emission triggers a redraw.
                getFaceIdentifierFlow().map { face -> face?.frames?.isNotEmpty() == true }
            }
                .collect {
                    synchronized(devInfo) {
                        devInfo["包含人脸"] = it
                        emitDevInfo(repository, devInfo)
                    }
                }
        }
        // 是否抖动
        scope?.launch {
            repository
                .shakeFlow
                .collect {
                    synchronized(devInfo) {
                        devInfo["是否抖动"] = it
                        emitDevInfo(repository, devInfo)
                    }
                }
        }
    }

    private fun emitDevInfo(
        repository: NegativeFeedbackRepository,
        it: HashMap<String, Any?>
    ) {
        // When debugging is off, the map still updates but nothing is emitted. After enabling it,
        // the text appears only on the next collector update.
        if (!debugInfoEnabled) {
            return
        }
        val displayInfo = StringBuilder("\n~~~~~ 负反馈信息: ~~~~~~~~")
        displayInfo.append("\n提示阈值: " + repository.tipThreshold)
        // Lines follow HashMap iteration order, not the order in which the entries were written.
        it.keys.forEach { key ->
            displayInfo.append("\n" + key + ": " + it[key])
        }
        // On a MutableStateFlow, tryEmit always succeeds and replaces the value. A string equal to
        // the current one does not notify collectors again.
        debugInfoFlow.tryEmit(displayInfo.toString())
    }

    companion object {
        const val TAG = "NegativeComponentViewModel"
    }
}
