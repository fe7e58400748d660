package com.cyvonor.feedback.impl

import com.cyvonor.feedback.FeedBackReportService
import tv.athena.core.axis.AxisProvider

/**
 * Axis builds the feedback report service (@ServiceRegister FeedBackReportService) through this binder.
 */
class `IFeedBackReportService$$AxisBinder` : AxisProvider<IFeedBackReportService> {
    override fun buildAxisPoint(c: Class<IFeedBackReportService>): IFeedBackReportService {
        return FeedBackReportService()
    }
}
