/*
 * Zero-argument action object whose invoke does nothing and returns Unit.
 */
package tv.athena.live.beauty.component.effect

internal object InjectEventNoOpAction : () -> Unit {
	override fun invoke() = Unit
}
