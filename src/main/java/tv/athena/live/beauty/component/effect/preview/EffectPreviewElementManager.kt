/*
 * Mounts the effect preview fragment into a given container and installs a touch delegate on the
 * preview touch layout that passes touches to an EffectClickHandler. setElement must run first,
 * because it stores the FragmentManager that destroy later uses to find and remove the fragment by
 * its fixed tag. Calling setElement again first removes the earlier fragment through the earlier
 * stored manager, then adds a new one.
 */
package tv.athena.live.beauty.component.effect.preview

import android.view.MotionEvent
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.log.LogHelper
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.common.touch.PreviewTouchLayout
import tv.athena.live.beauty.component.effect.EffectComponentViewModel
import tv.athena.live.beauty.ui.api.ITouchEventDelegate
import tv.athena.live.beauty.ui.effectclick.EffectClickHandler
import tv.athena.live.beauty.ui.newui.effect.preview.EffectPreviewFragment
import tv.athena.live.beauty.utils.LogWrapper

class EffectPreviewElementManager constructor(
    private val beautyContext: BeautyComponentContext,
    private val beautyViewModel: EffectComponentViewModel
) {

    companion object {
        const val logTag = "EffectPreviewElementManager"
        const val fragmentTag = "EffectPreviewFragment"
    }

    private var fragmentManager: FragmentManager? = null
    private var touchEventDelegate: ITouchEventDelegate? = null

    private fun addFragment(containerId: Int, tag: String, fragment: Fragment, manager: FragmentManager) {
        val transaction = manager.beginTransaction()
        transaction.add(containerId, fragment, tag)
        // commitAllowingStateLoss lets the add go ahead even after the host has saved its state,
        // instead of throwing.
        transaction.commitAllowingStateLoss()
    }

    private fun removeEffectPreviewFragment() {
        removeFragment(fragmentTag, fragmentManager)
    }

    private fun removeFragment(tag: String, manager: FragmentManager?) {
        // A null manager, as before setElement or after destroy, makes removal do nothing.
        manager?.let {
            try {
                val fragment = manager.findFragmentByTag(tag)
                fragment?.let {
                    manager.beginTransaction().remove(fragment).commitAllowingStateLoss()
                }
            } catch (e: Exception) {
                LogHelper.logConcatError("removeFragment: ignore, tag=", tag, logTag)
            }
        }
    }

    fun destroy() {
        LogWrapper.info(logTag, "destroy@${hashCode()}")
        removeEffectPreviewFragment()
        fragmentManager = null
        touchEventDelegate = null
    }

    fun setElement(previewContainer: ViewGroup, fragmentManager: FragmentManager, touchLayout: PreviewTouchLayout) {
        LogWrapper.info(logTag, "setElement: container=$previewContainer")
        // Removal still uses the previous manager, because the field is only replaced after the
        // add below.
        removeEffectPreviewFragment()
        addFragment(previewContainer.id, fragmentTag, EffectPreviewFragment(beautyContext, beautyViewModel), fragmentManager)
        this.fragmentManager = fragmentManager

        // The delegate is also kept in a field, which destroy sets to null.
        touchEventDelegate = createEffectTouchEventDelegate().also {
            touchLayout.effectTouchEventDelegate = it
        }
    }

    private fun createEffectTouchEventDelegate(): ITouchEventDelegate {
        return object : ITouchEventDelegate {

            /**
             * Lazy creation means the handler is built on the first touch event rather than when
             * the delegate is made.
             */
            private val effectClickHandler: EffectClickHandler by lazy {
                EffectClickHandler(beautyViewModel)
            }

            override fun onTouchEvent(ev: MotionEvent): Boolean {
                // Returns true only when the click handler consumed the event; false leaves the
                // event to the layout.
                if (effectClickHandler.handleTouchEvent(ev)) {
                    return true
                }
                return false
            }
        }
    }
}
