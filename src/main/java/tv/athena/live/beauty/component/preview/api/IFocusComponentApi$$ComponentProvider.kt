/*
 * Factory that always builds a fresh FocusComponent, ignoring the class argument; it sits in the
 * preview package while the component lives in focus.
 */
package tv.athena.live.beauty.component.preview.api

import androidx.annotation.Keep
import tv.athena.live.api.IComponentProvider
import tv.athena.live.beauty.component.focus.FocusComponent

@Keep
class `IFocusComponentApi$$ComponentProvider` : IComponentProvider<FocusComponent> {
    override fun buildImpl(clazz: Class<FocusComponent>): FocusComponent {
        return FocusComponent()
    }
}
