/*
 * Contract for a yes or no check of whether something fires now.
 */
package tv.athena.live.videoeffect.api.callback

/**
 * 判断当前是否触发
 */
public interface ITrigger {
    fun isTrigger(): Boolean
}
