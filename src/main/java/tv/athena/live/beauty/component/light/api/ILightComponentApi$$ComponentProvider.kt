/*
 * Supplies LightComponent instances to the component framework, building a new one on every
 * buildImpl call and ignoring the class passed in.
 */
package tv.athena.live.beauty.component.light.api

import androidx.annotation.Keep
import tv.athena.live.api.IComponentProvider
import tv.athena.live.beauty.component.light.LightComponent

@Keep
class `ILightComponentApi$$ComponentProvider` : IComponentProvider<LightComponent> {
    override fun buildImpl(clazz: Class<LightComponent>): LightComponent {
        return LightComponent()
    }
}
