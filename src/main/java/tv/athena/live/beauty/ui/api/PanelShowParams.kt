package tv.athena.live.beauty.ui.api

import android.view.View
import androidx.fragment.app.FragmentManager

/**
 * How a beauty panel is shown: in which fragment manager, whether it reloads effect data that is not ready yet,
 * and an optional custom view (the host's own tab) to put in it. The flag's other names are the ones its readers use.
 */
class PanelShowParams @JvmOverloads constructor(
    val fragmentManager: FragmentManager,
    val isReloadIfNecessaryDataUnready: Boolean = false
) {
    private var view: View? = null

    val customView: View?
        get() = view

    fun setCustomView(customView: View?) {
        view = customView
    }

    val manager: FragmentManager
        get() = fragmentManager

    val panelStyleFlag: Boolean
        get() = isReloadIfNecessaryDataUnready

    val panelFlag: Boolean
        get() = isReloadIfNecessaryDataUnready

    val isDontShow: Boolean
        get() = isReloadIfNecessaryDataUnready

    val reloadEffect: Boolean
        get() = isReloadIfNecessaryDataUnready

    fun needReload(): Boolean = isReloadIfNecessaryDataUnready
}
