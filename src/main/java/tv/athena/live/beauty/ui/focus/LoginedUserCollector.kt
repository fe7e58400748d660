/*
 * Clears the shared lastLockStatus whenever the emitted logged-in user is null.
 */
package tv.athena.live.beauty.ui.focus

import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.core.api.bean.LoginedUser

internal object LoginedUserCollector : FlowCollector<LoginedUser?> {
    override suspend fun emit(value: LoginedUser?) {
        if (value == null) {
            lastLockStatus = false
        }
    }
}
