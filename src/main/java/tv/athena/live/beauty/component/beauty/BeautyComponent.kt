/*
 * Registers the beauty component and builds one lazily created BeautyComponentApiImpl that serves
 * as both the public API and the inner API, so the two share the same open-panel reference.
 * onComponentCreate calls the view model's afterReloadInitData after base creation, and
 * reloadUnReadyInitData hands default-data loading to the view model. The item wrapper's click
 * handler opens the panel. The preview inflater passes the preview FragmentManager to the view
 * model on inflate and clears it on destroy.
 */
package tv.athena.live.beauty.component.beauty

import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.yy.dorlania.R
import tv.athena.live.annotation.ComponentRegister
import tv.athena.live.beauty.component.base.BeautyBaseComponent
import tv.athena.live.beauty.component.beauty.api.IBeautyComponentApi
import tv.athena.live.beauty.component.beauty.api.inner.IInnerBeautyComponentApi
import tv.athena.live.beauty.component.common.touch.PreviewTouchLayout
import tv.athena.live.beauty.core.api.bean.BeautyDataReadyState
import tv.athena.live.beauty.ui.ItemClickHandler
import tv.athena.live.beauty.ui.ItemWrapper
import tv.athena.live.beauty.ui.api.PanelShowParams
import tv.athena.live.beauty.ui.preview.PreviewElementInflater
import tv.athena.live.beauty.utils.getSafeContextWrapper

/**
 * 美颜Component
 */
@ComponentRegister(componentApiClazz = IBeautyComponentApi::class)
class BeautyComponent : BeautyBaseComponent<IBeautyComponentApi,
    IInnerBeautyComponentApi,
    BeautyComponentViewModel>() {

    //美颜API实现，懒加载
    private val apiLazy = lazy {
        // The view model is read when the lazy value is first accessed, not when the component is
        // constructed, and every later access returns this same instance.
        BeautyComponentApiImpl(viewModel)
    }

    /**
     *  获取懒加载的api
     */
    private fun getApiImpl() = apiLazy.value

    override fun onComponentCreate() {
        super.onComponentCreate()
        viewModel.afterReloadInitData()
    }

    override fun toString(): String {
        return "BeautyComponent"
    }

    override fun createApi(): BeautyComponentApiImpl {
        return getApiImpl()
    }

    override fun getDependencyNames(): Array<String>? {
        //美颜业务依赖的组件
        return arrayOf(
            "flat",//磨皮
            "filter",
            "skin",//肤质
        )
    }

    override fun createViewModel() = BeautyComponentViewModel()

    override fun createInnerApi(): IInnerBeautyComponentApi {
        // This is the same object createApi returns, registered with the manager as the inner API
        // so code inside the beauty feature reaches the same view model and panel state.
        return getApiImpl().also {
            //注入一个inner API，给美颜业务内部共享数据用
            manager.registerInnerComponentApi(IInnerBeautyComponentApi::class.java, it)
        }
    }

    override fun getItemWrapper(): ItemWrapper? {
        return ItemWrapper(
            text = getSafeContextWrapper().getString(R.string.beauty_title),
            iconId = R.drawable.beauty_item_icon,
            order = 0,
            redPoint = null,
            tag = "beauty",
            clickHandler = object : ItemClickHandler {
                override fun onClick(params: PanelShowParams): Boolean {
                    //显示面板
                    getApiImpl().showPanel(params)
                    // Returns true whatever showPanel reports, including the false it gives when
                    // the FragmentManager has already saved its state.
                    return true
                }

                override fun isEnabled(): Boolean {
                    return true
                }

            })
    }

    override fun getPreviewElementInflater(): PreviewElementInflater? {
        return object : PreviewElementInflater {

            override fun getElementId(): Int {
                return 0
            }

            override fun inflate(
                previewContainer: ViewGroup,
                fragmentManager: FragmentManager,
                touchLayout: PreviewTouchLayout
            ) {
                // The view model keeps this manager only while the preview exists, because destroy
                // hands it null.
                viewModel.setPreviewFragmentManager(fragmentManager)
            }

            override fun destroy() {
                viewModel.setPreviewFragmentManager(null)
            }
        }

    }

    /**
     * Suspends until the view model finishes loading; a null result comes straight from the view
     * model.
     */
    override suspend fun reloadUnReadyInitData(): BeautyDataReadyState.BeautyDataReadyResult? {
        //加载美颜默认数据
        return viewModel.reloadUnreadyInitData()
    }

}
