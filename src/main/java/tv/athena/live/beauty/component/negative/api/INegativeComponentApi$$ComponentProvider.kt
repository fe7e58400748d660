/*
 * Factory that always returns a new NegativeComponent, ignoring the requested class; @Keep keeps
 * this class and its name through code shrinking.
 */
package tv.athena.live.beauty.component.negative.api

import androidx.annotation.Keep
import tv.athena.live.api.IComponentProvider
import tv.athena.live.beauty.component.negative.NegativeComponent

@Keep
class `INegativeComponentApi$$ComponentProvider` : IComponentProvider<NegativeComponent> {
    override fun buildImpl(clazz: Class<NegativeComponent>): NegativeComponent {
        return NegativeComponent()
    }
}
