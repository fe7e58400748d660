/*
 * Root layout of the beauty preview that passes each touch to pluggable handlers in a fixed order.
 * The effect delegate sees every non-null event first. Touches outside allowTouchArea may then be
 * dropped, after which the inner and business delegates run, then the camera focus and zoom
 * detectors, and finally the FrameLayout default. The area check, the business delegate and the
 * camera detectors can end the chain early by returning true. Child views are cached by id, and
 * destroy detaches the handlers.
 */
package tv.athena.live.beauty.component.common.touch

import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.FrameLayout
import tv.athena.live.beauty.core.framewrok.ILiveStatusService
import tv.athena.live.beauty.ui.api.ITouchEventDelegate
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.component.common.utils.currentLiveRepositoryFromStatus

/**
 * 预览界面根布局
 * 用于分发预览界面的触摸事件
 */
class PreviewTouchLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "PreviewTouchLayout"
    }

    @JvmField
    var viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * 清除缓存
     */
    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * 查找 View（优先从缓存）
     */
    fun findCachedView(resId: Int): View? {
        // On a cache miss it calls findViewById and stores only a non-null result, so an id with
        // no view is searched again on every call.
        val targetView = viewCache[resId] ?: findViewById<View>(resId)?.also {
            viewCache[resId] = it
        }
        return targetView
    }

    /**
     * innerTouchEventDelegate 处理美颜内部UI的触摸事件
     * effectTouchEventDelegate 处理特效的触摸事件
     * bzTouchEventDelegate 供业务接收或者拦截触摸事件
     * bzPreviewTouchEventConsume 为true时，业务拦截消费触摸事件，不向下传递
     */
    var innerTouchEventDelegate: ITouchEventDelegate? = null
    var effectTouchEventDelegate: ITouchEventDelegate? = null
    var bzTouchEventDelegate: ITouchEventDelegate? = null
    // 外部相机手势拦截
    var cameraFocusDetectorProxy: GestureDetector? = null
    var cameraZoomDetectorProxy: ScaleGestureDetector? = null
    //业务拦截触摸事件，为true时，外部使用者拦截消费触摸事件，不向下传递
    var bzPreviewTouchEventConsume : Boolean? = null
    // 外部设置该区域内允许有触摸事件，该区域范围外的触摸事件将被拦截
    var allowTouchArea: RectF? = null
        set(value) {
            field = value
            invalidate()
        }

    // 开播状态，状态为空时才按 allowTouchArea 拦截区域外的触摸事件
    var liveStateService: ILiveStatusService? = null
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.let {
            effectTouchEventDelegate?.onTouchEvent(it) // 特效的触摸事件只接收，不拦截
        }
        allowTouchArea?.let {
            // Out-of-area touches are swallowed only when the event is non-null and the live
            // repository from the status service is null; a null liveStateService also yields null
            // here, so the check applies then too.
            if (event != null && liveStateService?.currentLiveRepositoryFromStatus() == null && !it.contains(event.x, event.y)) {
                LogWrapper.info(TAG, "onTouchEvent: ignore, out of allow area")
                return true // 拦截区域外的触摸事件
            }
        }
        event?.let {
            // The inner delegate's return value is ignored, so it sees the event but cannot stop
            // it.
            innerTouchEventDelegate?.onTouchEvent(it)
            // 业务可以接收或者拦截触摸事件
            if (bzTouchEventDelegate?.onTouchEvent(it) == true) {
                LogWrapper.info(TAG, "touch event dealWithDelegate, bzPreviewTouchEventConsume:$bzPreviewTouchEventConsume")
                // A null or false flag lets the event continue to the camera detectors even when
                // the business delegate returned true.
                if (bzPreviewTouchEventConsume == true) {
                    LogWrapper.info(TAG, "onTouchEvent: ignore, bzTouchEventDelegate to intercept")
                    return true // 中断事件传递
                }
            }
        }

        // 相机的手势拦截
        if (event?.let { cameraFocusDetectorProxy?.onTouchEvent(it) } == true) {
            LogWrapper.info(TAG, "onTouchEvent: ignore, cameraFocusDetectorProxy to intercept")
            return true // 中断事件传递
        }
        if (event?.let { cameraZoomDetectorProxy?.onTouchEvent(it) } == true) {
            LogWrapper.info(TAG, "onTouchEvent: ignore, cameraZoomDetectorProxy to intercept")
            return true // 中断事件传递
        }
        return super.onTouchEvent(event)
    }

    /**
     * 销毁触摸事件拦截器，防止内存泄漏
     */
    fun destroy() {
        LogWrapper.info(TAG, "[destroy]")
        this.innerTouchEventDelegate = null
        this.effectTouchEventDelegate = null
        this.bzTouchEventDelegate = null
        cameraFocusDetectorProxy = null
        cameraZoomDetectorProxy = null
        // The flag is reset to false rather than null; allowTouchArea and liveStateService keep
        // their values.
        bzPreviewTouchEventConsume = false
    }

}
