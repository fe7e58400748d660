/*
 * Builds MattingComponent for the component framework. @Keep stops code shrinking from removing
 * the class, and each buildImpl call returns a new instance.
 */
package tv.athena.live.beauty.component.matting.api

import androidx.annotation.Keep
import tv.athena.live.api.IComponentProvider
import tv.athena.live.beauty.component.matting.MattingComponent

@Keep
class `IMattingComponentApi$$ComponentProvider` : IComponentProvider<MattingComponent> {
    override fun buildImpl(clazz: Class<MattingComponent>): MattingComponent {
        return MattingComponent()
    }
}
