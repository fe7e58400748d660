/*
 * Stores lastSelected in the user config handler, then has the user config service push the update
 * to all components.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import tv.athena.live.beauty.component.common.userConfigService

internal suspend fun BeautyEffectViewPageFragment.syncUserConfigToLocal(lastSelected: Boolean) {
    readComponentViewModel()?.userConfigHandler?.updateUserConfig(lastSelected)
    readComponentContext()?.commonService?.userConfigService?.callAllComponentsUpdateUserConfig()
}
