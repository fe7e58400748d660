/*
 * A plain CoroutineScope over a given context, whose toString prints that context for logging and
 * debugging.
 */
package com.yy.mobile.framework.coroutine

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope

class NewContextScope(override val coroutineContext: CoroutineContext) : CoroutineScope {
    override fun toString(): String = "CoroutineScope(coroutineContext=$coroutineContext)"
}
