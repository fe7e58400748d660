/*
 * Configures the feedback upload (zip size limit, the share of it for major logs, package name,
 * and an HTTP client typed as Any) and sends one feedback per sendNewLogUploadFeedback call.
 */
package tv.athena.feedback.api

import android.app.Application

/**
 * The feedback log upload service; FeedbackService through Axis.
 */
interface IFeedbackService {
    fun init(application: Application)

    fun setFeedbackZipMaxSize(size: Float)

    fun setFeedBackMajorPercent(percent: Float)

    fun setFeedBackPackageName(pkg: String)

    fun setHttpClient(httpClient: Any)

    fun sendNewLogUploadFeedback(feedbackData: FeedbackData)
}
