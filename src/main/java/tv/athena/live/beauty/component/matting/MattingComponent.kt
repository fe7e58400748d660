/*
 * A registered beauty component that pairs a MattingComponentViewModel with one
 * MattingComponentApiImpl, which serves as both its public and inner API. When the component is
 * created, it asks the view model to reload its init data. It offers a panel entrance item unless
 * the view model reports the matting blacklist or the common service reports landscape. Clicking
 * that item reports the click when a statistics reporter exists, then opens the panel through the
 * API object. createInnerApi also registers that same object with the manager.
 */
package tv.athena.live.beauty.component.matting

import tv.athena.live.annotation.ComponentRegister
import tv.athena.live.beauty.component.base.BeautyBaseComponent
import tv.athena.live.beauty.component.matting.api.IMattingComponentApi
import tv.athena.live.beauty.component.matting.api.inner.IInnerMattingComponentApi
import tv.athena.live.beauty.ui.ItemClickHandler
import tv.athena.live.beauty.ui.ItemWrapper
import tv.athena.live.beauty.ui.api.PanelShowParams
import tv.athena.live.beauty.ui.bridge.getCommonSingleService
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.getSafeContextWrapper

@ComponentRegister(componentApiClazz = IMattingComponentApi::class)
class MattingComponent: BeautyBaseComponent<IMattingComponentApi, IInnerMattingComponentApi, MattingComponentViewModel>(){

    /**
     * Built on first access, so viewModel is read then and not during construction; createApi and
     * createInnerApi therefore share one instance.
     */
    private val apiImplLazy = lazy {
        MattingComponentApiImpl(viewModel)
    }

    private val apiImpl: MattingComponentApiImpl
        get() = apiImplLazy.value

    init {
        LogWrapper.info(TAG, "new MattingComponent:${this.hashCode()}")
    }

    override fun onComponentCreate() {
        super.onComponentCreate()
        LogWrapper.info(TAG, "[afterReloadAllInitData]")
        viewModel.afterReloadInitData()
    }

    /**
     * Declares pcyyBackground as the name this component depends on.
     */
    override fun getDependencyNames(): Array<String>? {
        return arrayOf(
            "pcyyBackground"
        )
    }

    override fun getItemWrapper(): ItemWrapper? {
        // The blacklist is checked before orientation; either check returning null means no
        // entrance item is offered.
        if (viewModel.isMattingInBlackList()){
            LogWrapper.info(TAG, "[getPanelEntranceItem] isMattingInBlackList return null ")
            return null
        }

        if (getCommonSingleService().isLandScape()){
            LogWrapper.info(TAG, "[getPanelEntranceItem] isLandScape return null ")
            return null
        }

        return ItemWrapper(
            getSafeContextWrapper().getString(R.string.a0),
            R.drawable.u1,
            3,
            null,
            "matting",
            object : ItemClickHandler {
                override fun isEnabled(): Boolean {
                    return true
                }

                // A missing statistics reporter only skips the report, and the panel still opens;
                // the click is always treated as handled.
                override fun onClick(params: PanelShowParams): Boolean {
                    val statisticsReport = viewModel.statisticsReport
                    if (statisticsReport != null){
                        statisticsReport.reportEntranceClick()
                    } else {
                        LogWrapper.info(TAG, "[getPanelEntranceItem] invoke error statisticsReport null ")
                    }

                    apiImpl.showPanel(params)
                    return true
                }
            }
        )
    }

    override fun createApi(): IMattingComponentApi {
        return apiImpl
    }

    /**
     * Registers the shared API object under IInnerMattingComponentApi each time this is called, so
     * inner lookups reach the same instance that createApi returns.
     */
    override fun createInnerApi(): IInnerMattingComponentApi {
        return apiImpl.also {
            manager.registerInnerComponentApi(IInnerMattingComponentApi::class.java, it)
        }
    }

    override fun createViewModel(): MattingComponentViewModel {
        return MattingComponentViewModel()
    }

    companion object {
        private const val TAG = "MattingComponent"
    }
}
