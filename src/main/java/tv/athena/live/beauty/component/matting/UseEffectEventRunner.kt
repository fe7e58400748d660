/*
 * Wraps a callback that each invocation of this object runs directly.
 */
package tv.athena.live.beauty.component.matting

import kotlinx.coroutines.CoroutineScope

private class UseEffectEventRunner(
    private val op: () -> Unit
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        op()
    }
}
