/*
 * Declares suspending calls that show a confirm dialog built from a ConfirmDialogBuilder and
 * return the choice. The nullable variants may report no choice, while showConfirmDialog returns a
 * plain Boolean.
 */
package tv.athena.live.beauty.ui.newui.effect.dialog

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

interface ICommonDialogService {

    suspend fun showConfirmDialogInFragment(fragment: Fragment, builder: ConfirmDialogBuilder): Boolean?

    suspend fun showConfirmDialogEx(fragmentManager: FragmentManager, builder: ConfirmDialogBuilder): Boolean?

    suspend fun showConfirmDialogExInFragment(fragment: Fragment, builder: ConfirmDialogBuilder): Boolean?

    suspend fun showConfirmDialog(fragmentManager: FragmentManager, builder: ConfirmDialogBuilder): Boolean
}
