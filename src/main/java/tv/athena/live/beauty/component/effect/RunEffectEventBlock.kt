/*
 * Invokes the block inline in the caller's coroutine, without switching context.
 */
package tv.athena.live.beauty.component.effect

/**
 * 在协程中执行特效事件
 */
internal suspend fun runEffectEventBlock(effectBlock: () -> Unit) {
    effectBlock()
}
