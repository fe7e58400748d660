package tv.athena.revenue.payui.model

import tv.athena.revenue.payui.view.AbsViewEventHandler

/**
 * What a pay dialog is opened with: who hears its view events (its close among them).
 */
class PayParams {
    var cancelListener: AbsViewEventHandler? = null
}
