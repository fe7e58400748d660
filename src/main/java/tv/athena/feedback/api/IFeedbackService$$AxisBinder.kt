package tv.athena.feedback.api

import tv.athena.core.axis.AxisProvider
import tv.athena.feedback.hide.FeedbackService

/**
 * Axis builds the feedback service (@ServiceRegister FeedbackService) through this binder.
 */
class `IFeedbackService$$AxisBinder` : AxisProvider<IFeedbackService> {
    override fun buildAxisPoint(c: Class<IFeedbackService>): IFeedbackService {
        return FeedbackService()
    }
}
