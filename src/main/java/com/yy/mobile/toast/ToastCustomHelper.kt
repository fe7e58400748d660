/*
 * Customizes toasts by delegating to a replaceable helper held in a singleton, and setHelper swaps
 * that helper for all later calls. Both bundled helpers inflate the same layout, put the text in
 * its text view and install it as the toast's view. Neither calls show on the toast, so the caller
 * still has to display it. The centered variant also centers the text.
 */
package com.yy.mobile.toast

import android.app.Application
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.duowan.companion.base.R
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.log.MLog

object ToastCustomHelper : IToastCustomHelper {

    private val TAG = "ToastCustomHelper"

    private var helper: IToastCustomHelper = DefaultCustomHelper()

    override fun show(context: Context, toast: Toast, text: CharSequence) {
        helper.show(context, toast, text)
    }

    fun setHelper(toastCustomHelper: IToastCustomHelper) {
        helper = toastCustomHelper
    }

    class DefaultCustomHelper : IToastCustomHelper {
        override fun show(context: Context, toast: Toast, text: CharSequence) {
            MLog.logInfo(TAG, "context:$context")
            // An Application context is swapped for BasicConfig's app context; any other context,
            // such as an activity, is used as given.
            val appContext = if(context is Application) BasicConfig.getInstance().appContext else context
            var inflate = appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater?
            val view: View? = inflate?.inflate(R.layout.m, null)
            val tv = view?.findViewById<TextView>(R.id.v)
            tv?.text = text
            // If the inflater or the inflation yields null, the toast keeps its current view.
            if (view != null) {
                toast.view = view
            }
        }

    }

    class CenterTextCustomHelper : IToastCustomHelper {
        override fun show(context: Context, toast: Toast, text: CharSequence) {
            MLog.logInfo(TAG, "context:$context")
            val appContext = if(context is Application) BasicConfig.getInstance().appContext else context
            var inflate = appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater?
            val view: View? = inflate?.inflate(R.layout.m, null)
            val tv = view?.findViewById<TextView>(R.id.v)
            tv?.text = text
            tv?.gravity = Gravity.CENTER
            view?.let {
                toast.setView(it)
            }
        }

    }
}
