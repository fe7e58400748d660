package tv.athena.klog.api

import tv.athena.core.axis.AxisProvider
import tv.athena.klog.hide.impl.LogService

/**
 * Axis builds the log service through this binder.
 */
class `ILogService$$AxisBinder` : AxisProvider<ILogService> {
    override fun buildAxisPoint(c: Class<ILogService>): ILogService {
        return LogService()
    }
}
