/*
 * Declares the effect component's inner API on top of IInnerComponentApi: queries for 3D/makeup
 * effect, makeup emoji and touch-screen effect state, StateFlows for the common emoji group and
 * the touch-tip display, a suspending clear of emoji effect data, and the tip Fragment.
 */
package tv.athena.live.beauty.component.effect.api.inner

import androidx.fragment.app.Fragment
import kotlinx.coroutines.flow.StateFlow
import tv.athena.live.beauty.component.base.Event
import tv.athena.live.beauty.component.base.IInnerComponentApi

interface IInnerEffectComponentApi : IInnerComponentApi {

    /**
     * 当前是否有3D/美妆特效在工作中
     */
    fun isCurThreeDimenEffectWorking(): Boolean

    /**
     * 当前是否是美妆表情类型
     */
    fun hasMakeUpEmoji(): Boolean

    // 通用组效果
    fun isCommonEmojiFlow(): StateFlow<Boolean>

    /**
     * 清除效果数据
     */
    suspend fun clearEmojiEffect()

    /**
     * 当前表情展开状态的信息（JSON）
     */
    val curEmojiExpandJson: String?

    fun isCurTouchScreenEffect(): Boolean

    /**
     * 当前是否正在显示触屏操作显示
     */
    val curTouchScreenEffectTipShownFlow: StateFlow<Boolean>

    /**
     * 获取当前的用户操作提示fragment
     */
    val effectTipFragment: Fragment

    /**
     * Adds no handling of its own. It returns whatever the default handleEvent in
     * IInnerComponentApi returns.
     */
    override fun handleEvent(event: Event): Boolean {
        return super.handleEvent(event)
    }
}
