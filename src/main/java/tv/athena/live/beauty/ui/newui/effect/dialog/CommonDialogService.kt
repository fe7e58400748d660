/*
 * Shows CommonConfirmDialogFragment and suspends the caller until the fragment resumes it from
 * onDestroy. Every entry point ends in showConfirmDialogEx. The Fragment variants use the
 * fragment's childFragmentManager, and showConfirmDialog folds a null result into false.
 */
package tv.athena.live.beauty.ui.newui.effect.dialog

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import kotlinx.coroutines.suspendCancellableCoroutine
import tv.athena.live.beauty.utils.LogWrapper

object CommonDialogService : ICommonDialogService {

    private const val TAG = "DialogService"

    override suspend fun showConfirmDialogInFragment(
            fragment: Fragment,
            builder: ConfirmDialogBuilder
    ): Boolean? {
        // Because this goes through showConfirmDialog, it returns only true or false despite its
        // nullable type.
        return showConfirmDialog(fragment.childFragmentManager, builder)

    }

    override suspend fun showConfirmDialogEx(
            fragmentManager: FragmentManager,
            builder: ConfirmDialogBuilder
    ): Boolean? {
        val destroyed = fragmentManager.isDestroyed
        val stateSaved = fragmentManager.isStateSaved
        // show() commits a fragment transaction, and that throws once state is saved. A saved
        // state is therefore treated like destruction, and false is returned without suspending.
        val fragmentDestroyed = destroyed || stateSaved
        LogWrapper.info(
                TAG,
                "show confirm dialog, title: ${builder.title}, message: ${builder.message}, fragmentDestroy=$fragmentDestroyed"
        )
        if (fragmentDestroyed) {
            LogWrapper.warn(TAG, "showConfirmDialogEx: ignore, fragment has destroy")
            return false
        }
        // The fragment keeps this continuation and resumes it with its result field: true on
        // confirm, false on cancel, and null on any other dismissal.
        val result: Boolean? = suspendCancellableCoroutine<Boolean?> { cancellableContinuation ->
            CommonConfirmDialogFragment().apply {
                continuation = cancellableContinuation
                this.builder = builder
                show(fragmentManager, this@CommonDialogService.toString())
            }
        }.apply {
            LogWrapper.info(TAG, "confirm dialog result: $this")
        }
        return result
    }

    override suspend fun showConfirmDialogExInFragment(
            fragment: Fragment,
            builder: ConfirmDialogBuilder
    ): Boolean? {
        return showConfirmDialogEx(fragment.childFragmentManager, builder)
    }


    override suspend fun showConfirmDialog(
            fragmentManager: FragmentManager,
            builder: ConfirmDialogBuilder
    ): Boolean {
        return showConfirmDialogEx(fragmentManager, builder) == true
    }
}
