/*
 * Component provider that builds the effect API implementation, creating a new EffectComponent on
 * each buildImpl call and ignoring the class argument.
 */
package tv.athena.live.beauty.component.effect.api

import androidx.annotation.Keep
import tv.athena.live.api.IComponentProvider
import tv.athena.live.beauty.component.effect.EffectComponent

@Keep
class `IEffectComponentApi$$ComponentProvider` : IComponentProvider<EffectComponent> {
    override fun buildImpl(klass: Class<EffectComponent>): EffectComponent {
        return EffectComponent()
    }
}
