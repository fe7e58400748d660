/*
 * A function that maps a tab index to the adapter's tab name for that index.
 */
package tv.athena.live.beauty.ui.newui.effect.emoji

internal class ViewPageTabNameFunction(
    private val receiver: EmojiEffectViewPageAdapter
) : Function1<Int, String> {
    override fun invoke(p1: Int): String {
        return receiver.tabNameOf(p1)
    }
}
