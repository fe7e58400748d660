/*
 * Picks the handler that saves and loads the user's beauty settings. Game-assist mode gets
 * GameUserConfigHandler and every other mode gets YYUserConfigHandler, with the same context, view
 * model and scope passed to either.
 */
package tv.athena.live.beauty.component.beauty.userconfig

import kotlinx.coroutines.CoroutineScope
import tv.athena.live.beauty.component.beauty.BeautyComponentViewModel
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.core.api.bean.BeautyMode

internal object UserConfigFactory {

    fun createUserConfigHandler(
        componentContext: BeautyComponentContext,
        componentViewModel: BeautyComponentViewModel,
        userScope: CoroutineScope
    ): AbsUserConfigHandler {
        // BDGASSIST is the only mode tested, so any other beautyMode value takes the else branch.
        return if (componentContext.liveBeautyConfig.beautyMode == BeautyMode.BDGASSIST) {
            GameUserConfigHandler(componentContext, componentViewModel, userScope)
        } else {
            YYUserConfigHandler(componentContext, componentViewModel, userScope)
        }
    }

}
