/*
 * Collector adapter that maps each upstream value to a Boolean and forwards it downstream.
 */
package tv.athena.live.beauty.component.effect

import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.ui.business.effect.data.EmojiEffect

internal class IsCommonEmojiCollector<T>(
		private val collector: FlowCollector<Boolean>
) : FlowCollector<T> {
	override suspend fun emit(value: T) {
		// Example: null gives false, effectTypeName "atmosphere" gives false, any other
		// EmojiEffect gives true.
		val effect = value as EmojiEffect?
		val customEffect = effect != null && effect.effectTypeName != "atmosphere"
		collector.emit(customEffect)
	}
}
