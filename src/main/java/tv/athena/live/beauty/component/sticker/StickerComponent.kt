/*
 * Registers the sticker component, serves one lazily built StickerComponentApiImpl as both its
 * public and inner API, and supplies the panel entry item. The entry's click handler lets the
 * click through only when a current live repository exists and the content-audit status is not
 * Forbidden. Otherwise it shows a toast and returns false. When both checks pass, it asks the impl
 * to show the panel with the given params and returns true.
 */
package tv.athena.live.beauty.component.sticker

import tv.athena.live.annotation.ComponentRegister
import tv.athena.live.beauty.component.base.BeautyBaseComponent
import tv.athena.live.beauty.component.common.utils.currentLiveRepository
import tv.athena.live.beauty.component.sticker.api.IStickerComponentApi
import tv.athena.live.beauty.component.sticker.api.inner.IInnerStickerComponentApi
import tv.athena.live.beauty.core.api.bean.RedPoint
import tv.athena.live.beauty.ui.ItemClickHandler
import tv.athena.live.beauty.ui.ItemWrapper
import tv.athena.live.beauty.ui.api.PanelShowParams
import tv.athena.live.beauty.ui.bridge.getToastService
import tv.athena.live.beauty.ui.business.effect.repo.TextLegalStatus
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.safeContextWrapper

@ComponentRegister(componentApiClazz = IStickerComponentApi::class)
class StickerComponent : BeautyBaseComponent<IStickerComponentApi, IInnerStickerComponentApi, StickerComponentViewModel>() {
    private val apiLazy: Lazy<StickerComponentApiImpl> = lazy {
        StickerComponentApiImpl(viewModel)
    }
    private val apiImpl: StickerComponentApiImpl get() = apiLazy.value

    override fun toString(): String {
        return "StickerComponent"
    }

    override fun createApi(): IStickerComponentApi {
        return apiImpl
    }

    override fun createInnerApi(): IInnerStickerComponentApi {
        return apiImpl.also {
            // The same instance that createApi returns is registered here, so lookups by
            // IInnerStickerComponentApi reach it.
            manager.registerInnerComponentApi(IInnerStickerComponentApi::class.java, it)
        }
    }

    override fun createViewModel(): StickerComponentViewModel {
        return StickerComponentViewModel()
    }

    override fun getDependencyNames(): Array<String>? {
        // Returns the single name "decal" as this component's dependency list.
        return arrayOf("decal")
    }

    override fun getItemWrapper(): ItemWrapper? {
        return ItemWrapper(
            safeContextWrapper.getString(R.string.a0),
            R.drawable.Z0,
            4,
            RedPoint.STICKER_CATEGORY,
            clickHandler = object : ItemClickHandler {
                private fun isLiveRepositoryReady(): Boolean {
                    return componentContext.currentLiveRepository() != null
                }

                override fun isEnabled(): Boolean {
                    // Checked on each call rather than cached, so the item becomes enabled once a
                    // live repository appears.
                    return isLiveRepositoryReady()
                }

                override fun onClick(params: PanelShowParams): Boolean {
                    // 检查直播间，点击后处理操作
                    if (!isLiveRepositoryReady()) {
                        getToastService().showToast(safeContextWrapper.getString(R.string.b0))

                        // Returns false without calling showPanel, as the forbidden branch below
                        // also does.
                        return false
                    }

                    // 贴纸功能被禁止
                    if (isStickerForbid()) {
                        LogWrapper.info("StickerComponent", "isStickerForbid=true")
                        getToastService().showToast(safeContextWrapper.getString(R.string.c0))
                        return false
                    }

                    apiImpl.showPanel(params)
                    return true
                }

                private fun isStickerForbid(): Boolean {
                    // Reads the server's last answer once per click (its sticker check forbade stickers), so later
                    // changes take effect on the next click.
                    return viewModel?.renderRepositoryState?.value?.contentAuditRepo?.legalStatus?.value is TextLegalStatus.Forbidden
                }

            }
        )
    }
}
