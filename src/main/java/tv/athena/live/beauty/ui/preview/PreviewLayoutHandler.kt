/*
 * Prepares a host-supplied container as the preview area and tears it down again. setPreviewLayout
 * clears the container and fills it with a new PreviewTouchLayout configured from the touch
 * arguments. It also watches the container's window attachment for logging and subscribes to the
 * host lifecycle, so that ON_DESTROY triggers destroy. destroy runs and clears the registered
 * callback, empties the last container, unsubscribes from the lifecycle and drops the
 * FragmentManager. Calling setPreviewLayout again moves the listener to the new container.
 */
package tv.athena.live.beauty.ui.preview

import android.content.Context
import android.graphics.RectF
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import tv.athena.live.beauty.component.common.touch.PreviewTouchLayout
import tv.athena.live.beauty.core.framewrok.ILiveStatusService
import tv.athena.live.beauty.ui.api.ITouchEventDelegate
import tv.athena.live.beauty.ui.newui.utils.logChildViews
import tv.athena.live.beauty.utils.LogWrapper

class PreviewLayoutHandler {

    companion object {
        const val TAG = "PreviewLayoutHandler"
    }

    private var lastEditLayout: ViewGroup? = null

    /**
     * Runs only once: destroy invokes it and then clears it, so a second destroy does not run it
     * again.
     */
    private var destroyCallback: (() -> Unit)? = null

    /**
     * 美颜组件所在Activity或Fragment的Lifecycle
     */
    private var lifecycle: Lifecycle? = null

    var fragmentManager: FragmentManager? = null

    /**
     * A single instance is reused so that the same object can later be removed from a container's
     * ViewTreeObserver.
     */
    private val windowAttachListener: ViewTreeObserver.OnWindowAttachListener = EditLayoutWindowAttachListener()

    private val lifecycleObserver = object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        private fun onDestroy(){
            LogWrapper.info(TAG, "mEditLayoutLifecycleObserver onDestroy")
            destroy()
        }
    }

    fun destroy(){
        LogWrapper.info(TAG, "destroy: mLastEditLayout=$lastEditLayout")
        destroyCallback?.invoke()
        destroyCallback = null

        lastEditLayout?.also {
            it.logChildViews(TAG, "try remove")
            it.viewTreeObserver?.removeOnWindowAttachListener(windowAttachListener)
            // Removes the PreviewTouchLayout along with any other children of the container.
            it.removeAllViews()
            lastEditLayout = null
        }
        lifecycle?.removeObserver(lifecycleObserver)
        lifecycle = null

        fragmentManager = null
    }

    fun setDestroyCallback(event: () -> Unit) {
        destroyCallback = event
    }

    /**
     *  @param lifecycle 当前宿主Activity的Lifecycle
     *  @param layout SDK/BusinessModule仅用于展示地相关View的容器
     *  @param fragmentManager AppCompatActivity/Fragment的FragmentManager
     */
    fun setPreviewLayout(lifecycle: Lifecycle?,
                         /** 美颜特效等View容器 */
                         layout: ViewGroup,
                         /** 宿主Activity/Fragment的FragmentManager */
                         fragmentManager: FragmentManager,
                         /** 业务端（主播端）对[layout]的触摸事件消费权 */
                         touchEventDelegate: ITouchEventDelegate?,
                         /** 由主播端指定的特效View的触摸区域 */
                         allowTouchArea: RectF?,
                         /** 需要把触摸事件分发给主播端（子类），这个变量必须为true */
                         bzPreviewTouchEventConsume: Boolean,
                         liveStateService: ILiveStatusService): PreviewTouchLayout {

        // Detaches the listener from the previous container first, so switching containers leaves
        // no listener behind on the old one.
        lastEditLayout?.viewTreeObserver?.removeOnWindowAttachListener(windowAttachListener)
        this.lifecycle = lifecycle
        this.lastEditLayout = layout
        this.fragmentManager = fragmentManager
        val previewLayoutId = layout.id

        LogWrapper.info(TAG, "setPreviewLayout: w=${layout.width}, h=${layout.height}, " +
                "layout=$layout, id=$previewLayoutId, allowTouchArea=$allowTouchArea")
        layout.viewTreeObserver?.addOnWindowAttachListener(windowAttachListener)

        // Clears earlier children so that repeated calls leave exactly one PreviewTouchLayout in
        // the container.
        layout.removeAllViews()

        val context: Context = layout.context
        val touchEventLayout = PreviewTouchLayout(context).also {
            it.allowTouchArea = allowTouchArea
            it.bzTouchEventDelegate = touchEventDelegate
            // The effect touch delegate starts empty; only the business-side delegate is set here.
            it.effectTouchEventDelegate = null
            it.bzPreviewTouchEventConsume = bzPreviewTouchEventConsume
            it.liveStateService = liveStateService
        }
        layout.addView(touchEventLayout,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT))

        // Removing before adding keeps the observer registered only once, even when the same
        // lifecycle is passed again.
        lifecycle?.removeObserver(lifecycleObserver)
        lifecycle?.addObserver(lifecycleObserver)

        return touchEventLayout
    }
}
