/*
 * Builds a fresh BeautyComponent on each buildImpl call, ignoring the class passed in; @Keep
 * preserves it through code shrinking.
 */
package tv.athena.live.beauty.component.beauty.api

import androidx.annotation.Keep
import tv.athena.live.api.IComponentProvider
import tv.athena.live.beauty.component.beauty.BeautyComponent

@Keep
class `IBeautyComponentApi$$ComponentProvider` : IComponentProvider<BeautyComponent> {
    override fun buildImpl(clazz: Class<BeautyComponent>): BeautyComponent {
        return BeautyComponent()
    }
}
