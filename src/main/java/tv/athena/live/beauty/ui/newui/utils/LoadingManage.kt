/*
 * Inflates a loading overlay into the given container at construction and later shows or hides it.
 * showLoading makes it visible, optionally sets its message and starts the progress animation,
 * while hideLoading cancels that animation and then hides it. Each call finds the overlay by id
 * again, so a missing view is skipped silently.
 */
package tv.athena.live.beauty.ui.newui.utils

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import tv.athena.live.beauty.component.R
import tv.athena.live.beauty.utils.LogWrapper

internal class LoadingManage(val container: ViewGroup) {

    companion object {
        private const val logTag = "LoadingManage"
    }

    init {
        // Passing the container as the root attaches the inflated layout straight to it.
        View.inflate(container.context, R.layout.D, container)
        // Empty listener keeps clicks from passing through the loading view
        container.findViewById<LinearLayout>(R.id.t1)?.setOnClickListener {
        }
    }

    fun hideLoading() {
        LogWrapper.info(logTag, "hideLoading")
        container.findViewById<LinearLayout>(R.id.t1)?.apply {
            findViewById<ProgressBar>(R.id.v1)?.apply {
                animation?.cancel()
            }
        }
        container.findViewById<LinearLayout>(R.id.t1)?.apply {
            setViewGone()
        }
    }

    fun showLoading(loadingMsg: String? = null) {
        LogWrapper.info(logTag, "showLoading loadingMsg:$loadingMsg")
        container.findViewById<LinearLayout>(R.id.t1)?.apply {
            setViewVisible()
        }
        // A null message keeps whatever text the overlay showed last.
        loadingMsg?.apply {
            container.findViewById<LinearLayout>(R.id.t1)?.findViewById<TextView>(R.id.u1)?.apply {
                text = loadingMsg
            }
        }
        container.findViewById<LinearLayout>(R.id.t1)?.apply {
            findViewById<ProgressBar>(R.id.v1)?.apply {
                animation?.start()
            }
        }
    }
}
