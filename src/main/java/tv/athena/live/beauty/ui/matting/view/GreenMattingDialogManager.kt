/*
 * Builds the green-matting "use" and "exit" confirm dialogs from string and color resources and
 * suspends the caller until the user answers. showConfirmDialog hands a continuation to
 * GreenMattingConfirmDialogFragment, which resumes it from onDestroy with true, false or null. If
 * the FragmentManager is destroyed or has already saved its state, no dialog is shown and false is
 * returned at once.
 */
package tv.athena.live.beauty.ui.matting.view

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import kotlinx.coroutines.suspendCancellableCoroutine
import com.yy.dorlania.R
import tv.athena.live.beauty.core.api.ResourceAdapter
import tv.athena.live.beauty.ui.newui.effect.dialog.ConfirmDialogBuilder
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.getSafeContextWrapper

object GreenMattingDialogManager {

    private const val TAG = "GreenMattingDialogManager"

    private suspend fun FragmentManager.showConfirmDialog(builder: ConfirmDialogBuilder): Boolean?{
        // DialogFragment.show commits normally, which throws after the state is saved; checking
        // first turns that case into a plain false.
        val fragmentDestroy = isDestroyed || isStateSaved
        LogWrapper.info(TAG, "show confirm dialog, title: ${builder.title}, message: ${builder.message}, fragmentDestroy=$fragmentDestroy")
        if(fragmentDestroy) {
            LogWrapper.w(TAG, "showConfirmDialogEx: ignore, fragment has destroy")
            return false
        }

        // Suspends until the fragment's onDestroy resumes the continuation, so the result arrives
        // only after the dialog is fully torn down.
        val result = suspendCancellableCoroutine<Boolean?> { continuation ->
            val fragment = GreenMattingConfirmDialogFragment()
            fragment.continuation = continuation
            fragment.dialogBuilder = builder
            // The tag is this object's toString, so both dialogs use the same fragment tag.
            fragment.show(this, this@GreenMattingDialogManager.toString())
        }
        LogWrapper.info(TAG, "confirm dialog result: $result")
        return result
    }

    /**
     * 显示确认使用的弹窗
     */
    suspend fun showMattingConfirmDialog(fragmentManager: FragmentManager, resourceAdapter: ResourceAdapter?): Boolean? {
        // The theme color is applied only when resourceAdapter is given, and the cancel color only
        // when a Context is available; otherwise the builder keeps its defaults.
        val builder = ConfirmDialogBuilder(getSafeContextWrapper().getString(R.string.green_matting_use_title))
        resourceAdapter?.let { builder.confirmColor = it.getThemeColor() }
        builder.message = getSafeContextWrapper().getString(R.string.green_matting_use_message)
        builder.confirmText = getSafeContextWrapper().getString(R.string.green_matting_dialog_confirm)
        builder.cancelText = getSafeContextWrapper().getString(R.string.green_matting_dialog_cancel)
        getSafeContextWrapper().getContext()?.also {
            builder.cancelColor = ContextCompat.getColor(it, R.color.green_matting_dialog_cancel_color)
        }
        return fragmentManager.showConfirmDialog(builder)
    }

    /**
     * Differs from showMattingConfirmDialog only in the title and message resources; the button
     * texts and colors are the same.
     */
    suspend fun showMattingExitDialog(fragmentManager: FragmentManager, resourceAdapter: ResourceAdapter?): Boolean? {
        val builder = ConfirmDialogBuilder(getSafeContextWrapper().getString(R.string.green_matting_exit_title))
        resourceAdapter?.let { builder.confirmColor = it.getThemeColor() }
        builder.message = getSafeContextWrapper().getString(R.string.green_matting_exit_message)
        builder.confirmText = getSafeContextWrapper().getString(R.string.green_matting_dialog_confirm)
        builder.cancelText = getSafeContextWrapper().getString(R.string.green_matting_dialog_cancel)
        getSafeContextWrapper().getContext()?.also {
            builder.cancelColor = ContextCompat.getColor(it, R.color.green_matting_dialog_cancel_color)
        }
        return fragmentManager.showConfirmDialog(builder)
    }

}
