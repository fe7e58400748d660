/*
 * Hosts a StickerDragFakerFragment inside a ViewGroup supplied by the caller. On each global
 * layout pass of that view, it publishes the device display width and height into the render
 * repository's effectEditDisplaySize flow. setEditLayout swaps in a new host: it clears the old
 * layout, removes the previous faker fragment from the manager that added it, moves the
 * window-attach listener, adds a fresh fragment and registers the layout listener.
 * detachEditLayout removes the listeners and views but keeps dragFragmentManager, so the next
 * setEditLayout can still find and remove the old fragment.
 */
package tv.athena.live.beauty.component.sticker.panel

import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.sticker.StickerComponentViewModel
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag.StickerDragFakerFragment
import tv.athena.live.beauty.utils.LogWrapper

class StickerEditLayoutImpl constructor(
    private val componentContext: BeautyComponentContext,
    private val componentViewModel: StickerComponentViewModel) {
    companion object {
        const val TAG = "StickerEditLayoutImpl"
    }

    private var editLayout: ViewGroup? = null
    private var fragmentManager: FragmentManager? = null
    /**
     * FragmentManager that received the last faker fragment; it is kept after detach so that
     * fragment can still be looked up by tag and removed.
     */
    private var dragFragmentManager: FragmentManager? = null

    /**
     * Runs on every layout pass of the edit layout's view tree, so the display size is published
     * again whenever anything in that tree lays out.
     */
    private val globalLayoutListener =
        ViewTreeObserver.OnGlobalLayoutListener {
            notifyEditLayoutSize()
        }

    private val windowAttachListener =
        object : ViewTreeObserver.OnWindowAttachListener {
            override fun onWindowAttached() {
                LogWrapper.info(
                    TAG,
                    "EffectEditLayoutWindowAttachListener: onWindowAttached"
                )
            }

            override fun onWindowDetached() {
                LogWrapper.info(
                    TAG,
                    "EffectEditLayoutWindowAttachListener: onWindowDetached"
                )
            }
        }

    fun detachEditLayout() {
        editLayout?.let {
            it.viewTreeObserver?.removeOnGlobalLayoutListener(globalLayoutListener)
            it.viewTreeObserver?.removeOnWindowAttachListener(windowAttachListener)
        }
        editLayout?.removeAllViews()
        editLayout = null

        fragmentManager = null
    }

    fun setEditLayout(
        layout: ViewGroup,
        fragmentManager: FragmentManager
    ) {
        // Drops the children of the layout being replaced, while editLayout still points at it.
        this.editLayout?.removeAllViews()

        val id = layout.id
        LogWrapper.info(TAG, "setEffectEditLayout: layout=$layout, id=$id")

        removeFragmentByTag("StickerDragFakerFragment", dragFragmentManager)

        layout.viewTreeObserver?.addOnWindowAttachListener(windowAttachListener)
        // editLayout is only reassigned further down, so at this point it still refers to the
        // previous layout and the listener comes off that one.
        this.editLayout?.viewTreeObserver?.removeOnWindowAttachListener(windowAttachListener)

        addFragment(
            id = id,
            "StickerDragFakerFragment",
            StickerDragFakerFragment(componentContext, componentViewModel),
            fragmentManager
        )

        this@StickerEditLayoutImpl.editLayout = layout
        dragFragmentManager = fragmentManager

        // Removing before adding keeps a single registration when the same layout is set again, so
        // each layout pass emits once.
        layout.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
        layout.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
    }

    /**
     * 根据 TAG 移除 Fragment.
     */
    private fun removeFragmentByTag(
        tag: String,
        fragmentManager: FragmentManager?
    ) {
        fragmentManager?.findFragmentByTag(tag)?.let {
            // commitAllowingStateLoss does not throw if the host has already saved its state, but
            // the removal may then be lost on restore; the transaction runs asynchronously, not at
            // this call.
            fragmentManager.beginTransaction().remove(it)
                .commitAllowingStateLoss()
        }
    }

    /**
     * 添加 Fragment.
     */
    private fun addFragment(
        id: Int,
        tag: String,
        fragment: Fragment,
        fragmentManager: FragmentManager
    ) {
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.add(id, fragment, tag)
        fragmentTransaction.commitAllowingStateLoss()
    }

    /**
     * 通知编辑区视图的变更
     */
    private fun notifyEditLayoutSize(): StickerEditLayoutImpl =
        this.also { layout ->
            layout.editLayout?.let {
                (componentViewModel.renderRepositoryState.value)?.effectEditDisplaySize?.tryEmit(
                    Pair(
                        it.resources.displayMetrics.widthPixels,
                        it.resources.displayMetrics.heightPixels
                    )
                )
            }
        }

    /**
     * Builds one log line with the layout's width, height, visibility, isShown and alpha; without
     * a layout the detail part stays empty.
     */
    private fun logEditLayoutInfo() {
        val sb = StringBuilder()
        editLayout?.let {
            sb.append(
                " -- EditLayout: size=[${it.width}, ${it.height}, vi=${it.visibility}, isShow=${it.isShown}], alpha=${it.alpha}"
            )
        }
        LogWrapper.info(TAG, "printEffectViewInfo: $sb")
    }
}
