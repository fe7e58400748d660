/*
 * Implements the feedback service interface by passing init and upload requests to FeedbackImpl,
 * and keeps upload settings in process-wide companion fields. Each setter ignores invalid input
 * and leaves the previous value in place.
 */
package tv.athena.feedback.hide

import android.app.Application
import android.text.TextUtils
import tv.athena.annotation.ServiceRegister
import tv.athena.feedback.api.FeedbackData
import tv.athena.feedback.api.IFeedbackService
import tv.athena.klog.api.KLog

@ServiceRegister(serviceInterface = IFeedbackService::class)
class FeedbackService : IFeedbackService {
    companion object {
        var feedBackZipMaxSize = 50f
        var feedBackMajorPercent = 0.2f
        var feedBackReportPkg = ""
        var sHttpClient: Any? = null
    }

    override fun init(application: Application) {
        FeedbackImpl.init(application)
    }

    override fun setFeedbackZipMaxSize(size: Float) {
        // Zero and negative sizes are ignored.
        if (size > 0) {
            feedBackZipMaxSize = size
        }
    }

    override fun setFeedBackMajorPercent(percent: Float) {
        // Both bounds are exclusive, so 0 and 1 are rejected: 0.5 is stored, 1.0 is not.
        if (percent > 0 && percent < 1) {
            feedBackMajorPercent = percent
        }
    }

    override fun setFeedBackPackageName(pkg: String) {
        // Null or empty names are rejected, and feedBackReportPkg keeps its last value.
        if (!TextUtils.isEmpty(pkg)) {
            feedBackReportPkg = pkg
        }
    }

    override fun setHttpClient(httpClient: Any) {
        sHttpClient = httpClient
    }

    override fun sendNewLogUploadFeedback(feedbackData: FeedbackData) {
        KLog.i("feedback_FeedbackService", "version: 1.3.43_report_api")
        FeedbackImpl.sendNewLogUploadFeedback(feedbackData)
    }
}
