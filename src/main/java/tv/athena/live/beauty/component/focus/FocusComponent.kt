/*
 * A focus preview component that hands out one FocusComponentApiImpl as both its public and its
 * inner API, and places the focus preview element in the preview container. The view model's
 * FocusPreviewElementManager handles inflating and destroying that element, and it is skipped when
 * the view model or the manager is null.
 */
package tv.athena.live.beauty.component.focus

import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import tv.athena.live.annotation.ComponentRegister
import tv.athena.live.beauty.component.base.BeautyBaseComponent
import tv.athena.live.beauty.component.common.touch.PreviewTouchLayout
import tv.athena.live.beauty.component.preview.api.IFocusComponentApi
import tv.athena.live.beauty.component.preview.api.inner.IInnerFocusComponentApi
import tv.athena.live.beauty.ui.preview.PreviewElementInflater

/**
 * 聚焦的Component
 */
@ComponentRegister(componentApiClazz = IFocusComponentApi::class)
class FocusComponent : BeautyBaseComponent<IFocusComponentApi, IInnerFocusComponentApi, FocusComponentViewModel>() {
    /**
     * Lazy and shared, so createApi and createInnerApi return the same instance built on the same
     * view model.
     */
    private val apiImpl: Lazy<FocusComponentApiImpl> = lazy {
        FocusComponentApiImpl(viewModel)
    }

    override fun createApi(): IFocusComponentApi {
        return apiImpl.value
    }

    override fun createInnerApi(): IInnerFocusComponentApi {
        // Registers the instance with the manager under the inner interface while returning it.
        return apiImpl.value.also {
            manager.registerInnerComponentApi(IInnerFocusComponentApi::class.java, it)
        }
    }

    override fun createViewModel(): FocusComponentViewModel {
        return FocusComponentViewModel()
    }

    override fun getPreviewElementInflater(): PreviewElementInflater? = object : PreviewElementInflater {
        override fun getElementId(): Int {
            // This inflater always reports element id 0.
            return 0
        }

        override fun inflate(previewContainer: ViewGroup, fragmentManager: FragmentManager, touchLayout: PreviewTouchLayout) {
            viewModel?.previewElementManager?.setPreviewElement(previewContainer, fragmentManager, touchLayout)
        }

        override fun destroy() {
            viewModel?.previewElementManager?.destroy()
        }
    }
}
