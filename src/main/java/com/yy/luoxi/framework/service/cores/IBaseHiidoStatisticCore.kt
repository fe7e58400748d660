/*
 * Declares four event reports, each keyed by event id, with an optional label, Serializable
 * properties, or both.
 */
package com.yy.luoxi.framework.service.cores

import java.io.Serializable

interface IBaseHiidoStatisticCore {

    fun reportEvent(eventId: String?, properties: Serializable?)

    fun reportEventLabel(eventId: String?, label: String?)

    fun reportEventLabelProperties(eventId: String?, label: String?, properties: Serializable?)

    fun reportEventId(eventId: String?)
}
