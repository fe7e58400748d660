/*
 * Shows loading, no-data, network-error and reload states by swapping one fragment into the
 * container attachViewId, tagged with TAG so later calls can find it. Each show call replaces
 * whatever status fragment is there and hands it loadListener, and hideStatus removes it.
 * Subclasses override loadListener to supply retry handling, and the host forwards
 * onViewStateRestored so a restored status fragment gets the listener again.
 */
package com.yy.mobile.framework.ui.common

import android.os.Bundle
import android.view.View
import androidx.annotation.IdRes
import androidx.fragment.app.FragmentManager
import com.yy.mobile.util.log.MLog

// [StatusComponentWrapper] 的作用是管理 [IStatusFragment]
open class StatusComponentWrapper(
        private val fragmentManager: FragmentManager,
        @IdRes private val attachViewId: Int
) : IStatusComponent {

    companion object {
        private const val TAG = "StatusComponentWrapper"
    }

    /**
     * The factory runs inside the transaction, so each call builds a new fragment;
     * commitAllowingStateLoss lets the change go through even after state has been saved.
     */
    private fun showFragment(createFragment: () -> AbsStatusFragment) {
        fragmentManager.beginTransaction()
                .replace(
                        attachViewId,
                        createFragment().apply {
                            setRetryListener(loadListener)
                        },
                        TAG
                )
                .commitAllowingStateLoss()
    }

    /**
     * 此方法的作用是重置 [IStatusFragment] 的重试监听
     */
    fun onViewStateRestored(savedInstanceState: Bundle?) {
        // A null bundle means a fresh start, with no restored status fragment to fix.
        if (savedInstanceState != null) {
            (fragmentManager.findFragmentByTag(TAG) as? IStatusFragment)?.let {
                MLog.logInfo(TAG, "onViewStateRestored re-set listener")
                it.setRetryListener(loadListener)
            }
        }
    }

    override val loadListener: View.OnClickListener?
        get() = null

    override fun hideStatus() {
        (fragmentManager.findFragmentByTag(TAG))?.let {
            fragmentManager.beginTransaction()
                    .remove(it)
                    .commitAllowingStateLoss()
        }
    }

    override fun showLoading() {
        showFragment { LoadingFragment.create() }
    }

    override fun showNetworkErr() {
        showFragment { NetworkErrorFragment.newInstance() }
    }

    override fun showNoData() {
        showFragment { NoDataFragment.newInstance() }
    }

    override fun showReload() {
        showFragment { ReloadFragment.newInstance() }
    }
}
