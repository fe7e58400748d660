/*
 * Hosts a UI-less fragment whose attach, detach and activity-result callbacks are all forwarded to
 * a DefaultLifecycleCallback, which does the actual work. The companion looks up an existing
 * instance in a FragmentManager by TAG.
 */
package com.yy.mobile.gc.photopick.result

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * 透明fragment 用于监听ActivityResult
 */
class ActivityLifecycleListenerFragment : Fragment() {
    /**
     * Created with the fragment, so every new fragment instance gets its own callback state.
     */
    private var lifecycleCallback: DefaultLifecycleCallback = DefaultLifecycleCallback()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        lifecycleCallback.onActivityResult(requestCode, resultCode, data)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        lifecycleCallback.onAttach(this)
    }

    override fun onDetach() {
        super.onDetach()
        lifecycleCallback.onDetach()
    }

    companion object {
        const val TAG = "ResultFragment"

        /**
         * Returns null and logs an error if the manager is destroyed, or if the TAG lookup finds
         * no fragment or a fragment of another type.
         */
        fun findFragment(manager: FragmentManager): ActivityLifecycleListenerFragment? {
            if (manager.isDestroyed) {
                Log.e(TAG, "Can't access FragmentManager from onDestroy")
                return null
            }
            val fragment = manager.findFragmentByTag(TAG)
            if (fragment !is ActivityLifecycleListenerFragment) {
                Log.e(TAG, "Unexpected fragment instance was returned by HOLDER_TAG")
                return null
            }

            return fragment
        }
    }
}
