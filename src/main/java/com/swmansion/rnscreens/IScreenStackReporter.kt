/*
 * Single-method contract for reporting the screen stack.
 */
package com.swmansion.rnscreens

interface IScreenStackReporter {
    fun report()
}
