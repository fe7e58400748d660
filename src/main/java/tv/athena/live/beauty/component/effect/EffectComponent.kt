/*
 * Registers the effect component and backs both its public and inner APIs with one lazily built
 * EffectComponentApiImpl that wraps the view model. The view model is created through
 * createViewModel and reloads its init data once the base component has been created. The panel
 * entry returned by getItemWrapper opens the panel through that same API object. The preview
 * inflater hands the preview container, fragment manager and touch layout to the view model's
 * preview element manager and later destroys it there.
 */
package tv.athena.live.beauty.component.effect

import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import tv.athena.live.annotation.ComponentRegister
import tv.athena.live.beauty.component.base.BeautyBaseComponent
import tv.athena.live.beauty.component.common.touch.PreviewTouchLayout
import tv.athena.live.beauty.component.effect.api.IEffectComponentApi
import tv.athena.live.beauty.component.effect.api.inner.IInnerEffectComponentApi
import tv.athena.live.beauty.core.api.bean.RedPoint
import tv.athena.live.beauty.ui.ItemClickHandler
import tv.athena.live.beauty.ui.ItemWrapper
import tv.athena.live.beauty.ui.api.PanelShowParams
import tv.athena.live.beauty.ui.preview.PreviewElementInflater
import tv.athena.live.beauty.utils.safeContextWrapper

/**
 * Component of effect, to handle staff relative to all effect: emoji, beauty-face and so on.
 */
@ComponentRegister(
        componentApiClazz = IEffectComponentApi::class,
)
class EffectComponent :
        BeautyBaseComponent<IEffectComponentApi, IInnerEffectComponentApi, EffectComponentViewModel>() {

    override fun toString(): String {
        return "EffectComponent"
    }

    /**
     * Built on first access and then shared by createApi, createInnerApi and the click handler, so
     * all three use one instance; the view model must already be set by then, or the !! throws.
     */
    private val apiImpl by lazy {
        EffectComponentApiImpl(viewModel!!)
    }

    override fun createApi(): IEffectComponentApi {
        return apiImpl
    }

    override fun createInnerApi(): IInnerEffectComponentApi {
        return apiImpl.also {
            // Hands the manager the same instance under the inner interface class, so lookups by
            // that class reach this object.
            manager.registerInnerComponentApi(IInnerEffectComponentApi::class.java, it)
        }
    }

    override fun getDependencyNames(): Array<String>? {
        return arrayOf(
                "expression",
                "dance",
                "effect",
        )
    }

    override fun createViewModel() = EffectComponentViewModel()

    override fun onComponentCreate() {
        super.onComponentCreate()
        // Runs after super.onComponentCreate, so the view model reloads its data only once base
        // creation has finished.
        viewModel!!.afterReloadInitData()
    }

    override fun getItemWrapper(): ItemWrapper? {
        return ItemWrapper(
                text = safeContextWrapper.getString(R.string.string_a0),
                iconId = R.drawable.drawable_S0,
                order = 1,
                redPoint = RedPoint.EMOJI_CATEGORY,
                tag = "effect",
                clickHandler = object : ItemClickHandler {

                    override fun isEnabled(): Boolean {
                        return true
                    }

                    // Always reports the click as handled, whatever showPanel returns.
                    override fun onClick(params: PanelShowParams): Boolean {
                        apiImpl.showPanel(params)
                        return true
                    }
                },
        )
    }

    override fun getPreviewElementInflater(): PreviewElementInflater? {
        return object : PreviewElementInflater {

            /**
             * Every inflater this method returns reports the same fixed element id, 1.
             */
            private val type = 1

            override fun getElementId(): Int {
                return type
            }

            override fun inflate(previewContainer: ViewGroup, fragmentManager: FragmentManager, touchLayout: PreviewTouchLayout) {
                // Safe calls make inflate, and destroy below, do nothing when the view model or
                // its preview element manager is null.
                viewModel?.getPreviewElementManager()?.setElement(previewContainer, fragmentManager, touchLayout)
            }

            override fun destroy() {
                viewModel?.getPreviewElementManager()?.destroy()
            }
        }
    }
}
