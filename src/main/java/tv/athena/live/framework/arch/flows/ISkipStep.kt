/*
 * Contract for a flow step that reports whether it may be skipped and then skips.
 */
package tv.athena.live.framework.arch.flows

interface ISkipStep {
    /**
     * 是否可以跳过
     */
    fun canSkip(): Boolean
    /**
     * 跳过
     */
    fun skip()
}
