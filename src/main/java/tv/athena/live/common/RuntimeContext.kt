/*
 * Process-wide holder for one nullable Context; each setContext replaces the previous value, null
 * included.
 */
package tv.athena.live.common

import android.content.Context

object RuntimeContext {
    private var context: Context? = null

    fun getContext(): Context? {
        return context
    }

    fun setContext(context: Context?) {
        this.context = context
    }
}
