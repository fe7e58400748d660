/*
 * Carries a command code with optional JSON parameters, plus a FragmentManager that callers may
 * set after construction.
 */
package tv.athena.live.beauty.component.base

import androidx.fragment.app.FragmentManager
import org.json.JSONObject

/**
@className: EventParam
 */
class EventParam(val cmd: Int, val params: JSONObject?) {

    var fragmentManager: FragmentManager? = null

    override fun toString(): String {
        return "EventParam(cmd=$cmd, params=$params, fragmentManager:$fragmentManager)"
    }
}
