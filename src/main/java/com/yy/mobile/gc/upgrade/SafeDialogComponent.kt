/*
 * DialogFragment that ignores repeated show calls and does not crash when state has been saved.
 * popupDismissed becomes false once show commits or queues the fragment and becomes true again in
 * onDismiss, so shows before a dismissal are dropped. After the manager has saved state, the
 * fragment is added through a transaction committed with commitAllowingStateLoss, because
 * super.show would throw.
 */
package com.yy.mobile.gc.upgrade

import android.content.DialogInterface
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.yy.mobile.util.utils.StringUtils
import com.yy.mobile.util.log.MLog

open class SafeDialogComponent : DialogFragment() {

    open fun getDialogTag() = "SafeShowDialogFragment"

    /**
     * Starts as true so the first show goes through. Volatile makes writes from onDismiss and show
     * visible to other threads.
     */
    @Volatile
    private var popupDismissed = true

    val isShowingOrPending: Boolean
        get() {
            MLog.logInfo(getDialogTag(), "isShowing: ${dialog?.isShowing ?: false} isPopupComponentDimissed:$popupDismissed")
            // True while the dialog window is showing, and also while a committed show has not yet
            // been dismissed.
            return dialog?.isShowing ?: false || !popupDismissed
        }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        popupDismissed = true
    }

    override fun show(manager: FragmentManager, tag: String?) {

        if (!popupDismissed) {
            MLog.logInfo(getDialogTag(), "fragmentManager isPopupComponentDimissed is false")
            return
        }

        if (!manager.isStateSaved) {
            super.show(manager, tag)
            popupDismissed = false
            return
        }

        // A destroyed manager cannot run transactions, so the show is dropped and popupDismissed
        // stays true.
        if (manager.isDestroyed) {
            MLog.logInfo(getDialogTag(), "fragmentManager is isDestroyed")
            return
        }

        val tagTemp = if (StringUtils.isEmpty(tag)) {
            // tag为空时，使用默认的tag
            javaClass.canonicalName
        } else {
            tag
        }

        val ft = manager.beginTransaction()
        val prev = manager.findFragmentByTag(tagTemp)

        // If a fragment already holds this tag, that fragment is re-added when it is detached, and
        // nothing is committed when it is already added. In every case popupDismissed becomes
        // false below.
        if (prev != null) {
            if (!prev.isAdded) {
                ft.add(prev, tagTemp).commitAllowingStateLoss()
            }
        } else {
            ft.add(this, tagTemp).commitAllowingStateLoss()
        }

        popupDismissed = false
    }

}
