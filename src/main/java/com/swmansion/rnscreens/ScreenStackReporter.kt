/*
 * Forwards report to a replaceable delegate and does nothing while it is null.
 */
package com.swmansion.rnscreens

object ScreenStackReporter : IScreenStackReporter {
    var delegate: IScreenStackReporter? = null

    override fun report() = delegate?.report() ?: Unit
}
