/*
 * Screen that shows the log directory on request and submits typed feedback text. onCreate binds
 * the views and wires two buttons: one reveals the log directory path, and the other calls
 * feedbackLog. feedbackLog hides the keyboard, passes the text to FeedbackCoreImpl, and then shows
 * a toast when the listener reports success or error.
 */
package com.yy.dorlania.feedback

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.duowan.basesdk.feedback.FeedBackResultListener
import com.duowan.basesdk.feedback.FeedbackCoreImpl
import com.yy.dorlania.R
import com.yy.luoxi.framework.app.BaseAppCompatActivity
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.toast.SingleToastUtil
import com.yy.mobile.util.log.MLog
import tv.athena.util.ImeUtil

class FeedbackActivity : BaseAppCompatActivity() {

    var feedbackInput: EditText? = null
    var logPath: TextView? = null

    companion object {
        private const val TAG: String = "FeedbackActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        logPath = findViewById(R.id.tv_log_path)
        findViewById<Button>(R.id.btn_show_log_path).setOnClickListener {
            MLog.logInfo(
                TAG,
                "日志存放路径是：" + BasicConfig.getInstance().logDirPath
            )
            // The view is made visible here and filled with the same directory that was just
            // logged; the safe calls skip both steps if the view was not found.
            logPath?.visibility = View.VISIBLE
            logPath?.text = BasicConfig.getInstance().logDirPath
        }
        feedbackInput = findViewById(R.id.et_feedback)
        findViewById<Button>(R.id.btn_submit_feedback).setOnClickListener {
            feedbackLog()
        }
    }

    private fun feedbackLog() {
        // A missing input view yields an empty string, so an empty submission is still sent rather
        // than skipped.
        val feedback = feedbackInput?.text ?: ""
        MLog.logInfo(TAG, "feedMsg: $feedback")
        ImeUtil.hideSoftInput(this@FeedbackActivity)
        // Only the feedback text is filled in; the other three arguments are passed as empty
        // strings.
        FeedbackCoreImpl.submitFeedback(
            feedback.toString(),
            "",
            "",
            "",
            object : FeedBackResultListener {
                override fun errorFeedBack() {
                    MLog.logInfo(TAG, "errorFeedBack errorFeedBack errorFeedBack")
                    SingleToastUtil.showDefaultToast("反馈出错")
                }

                override fun successFeedBack() {
                    MLog.logInfo(TAG, "successFeedBack successFeedBack successFeedBack")
                    SingleToastUtil.showDefaultToast("反馈成功")
                }
            })
    }
}
