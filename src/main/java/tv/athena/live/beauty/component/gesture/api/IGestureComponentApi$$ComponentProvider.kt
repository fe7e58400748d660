/*
 * Found by IComponentProvider.findProviderClass, from the api class name plus
 * "$$ComponentProvider", to build the gesture component.
 */
package tv.athena.live.beauty.component.gesture.api

import androidx.annotation.Keep
import tv.athena.live.api.IComponentProvider
import tv.athena.live.beauty.component.gesture.GestureComponent

/**
 * 提供IGestureComponentApi的实现类
 */
@Keep
class `IGestureComponentApi$$ComponentProvider` : IComponentProvider<GestureComponent> {

    /**
     * Ignores clazz; each call builds a new component.
     */
    override fun buildImpl(clazz: Class<GestureComponent>) = GestureComponent()
}
