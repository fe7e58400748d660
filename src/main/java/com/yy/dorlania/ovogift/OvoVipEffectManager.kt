/*
 * Keeps in-memory caches of purchasable VIP effects and of the user's purchases, both keyed by the
 * first id in an item's residList. It answers lookups on price, ownership, expiry and remaining
 * days from those caches. refresh loads products and, for a logged-in user with a positive uid,
 * purchases through OvoDataRepo. Each successful response replaces the whole matching map and
 * posts UserBuyInfoUpdateEvent so listeners read again. Expiry is measured against serverTime from
 * the purchase response, not the device clock. Diamond count and VIP status come from
 * IRnToNativeCore when it is registered, falling back to 0 and false.
 */
package com.yy.dorlania.ovogift

import com.duowan.basesdk.app.IRnToNativeCore
import com.yy.android.sniper.api.darts.DartsApi
import com.yy.dorlania.ovogift.bean.MiaoyanUserCheckoutEntity
import com.yy.dorlania.ovogift.bean.OvoBuyOrderInfoRes
import com.yy.dorlania.ovogift.bean.OvoProductItem
import com.yy.dorlania.ovogift.bean.OvoProductListRsp
import com.yy.dorlania.ovogift.bean.UserBuyProduct
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.rxbus.RxBus
import com.yy.mobile.util.log.MLog

object OvoVipEffectManager {

    private const val LOG_TAG = "OvoVipEffectManager"
    private const val ONE_DAY_MS = 24 * 60 * 60 * 1000L

    // VIP 效果商品信息，key 为 residList 的第一个 id
    private val vipEffectItems = mutableMapOf<Int, OvoProductItem>()

    // 用户已购 VIP 效果，key 为 residList 的第一个 id
    private val userBuyProducts = mutableMapOf<Int, UserBuyProduct>()

    // 服务器时间（毫秒）
    private var serverTime: Long = 0L

    /** VIP 商品列表回调 */
    private fun onProductListLoaded(data: OvoProductListRsp?) {
        // The new map is built off-lock and swapped in under the lock, so the map is never left
        // half-filled. Items with no residList or a price of 0 or less are dropped. When two items
        // share a first id, the later one wins.
        val newMap = mutableMapOf<Int, OvoProductItem>()
        data?.newData?.forEach { item ->
            val effectId = item.residList?.firstOrNull()
            if (effectId != null && item.actualPrice > 0) {
                newMap[effectId] = item
            }
        }
        synchronized(vipEffectItems) {
            vipEffectItems.clear()
            vipEffectItems.putAll(newMap)
        }
        // Posted even when data is null, in which case the map has just been emptied.
        RxBus.getDefault().post(UserBuyInfoUpdateEvent())
        MLog.logInfo(LOG_TAG, "vipEffectList size:${vipEffectItems.size}")
    }

    /** VIP 商品列表错误回调 */
    private fun onProductListError(throwable: Throwable) {
        MLog.logErrorWithThrowable(LOG_TAG, "fetchOvoGoodsPriceList error", throwable)
    }

    /** 用户购买权益回调 */
    private fun onBuyInfoLoaded(data: OvoBuyOrderInfoRes?) {
        val newMap = mutableMapOf<Int, UserBuyProduct>()
        data?.newData?.userBuyProductList?.forEach { item ->
            val effectId = item.residList?.firstOrNull()
            // Here, purchases whose first id is 0 or less are skipped; the product list filters on
            // price instead.
            if (effectId != null && effectId > 0) {
                newMap[effectId] = item
            }
        }
        synchronized(userBuyProducts) {
            userBuyProducts.clear()
            userBuyProducts.putAll(newMap)
        }
        serverTime = data?.serverTimeMills ?: 0L
        RxBus.getDefault().post(UserBuyInfoUpdateEvent())
        MLog.logInfo(LOG_TAG, "userBuyEffectList size:${userBuyProducts.size} ${serverTime}")
    }

    /** 用户购买权益错误回调 */
    private fun onBuyInfoError(throwable: Throwable) {
        MLog.logErrorWithThrowable(LOG_TAG, "synUserPayCheckEffect error", throwable)
    }

    /** 加载 VIP 效果商品信息 */
    private fun loadVipGoodsInfo() {
        MLog.logInfo(LOG_TAG, "initVipEffectInfo")
        OvoDataRepo.fetchProductList(0, 1, 1000)
            .subscribe({ onProductListLoaded(it) }, { onProductListError(it) })
    }

    /** 同步用户 VIP 效果购买状态 */
    private fun syncUserPayCheckEffect() {
        MLog.logInfo(LOG_TAG, "synUserPayCheckEffect")
        OvoDataRepo.fetchBuyOrderInfo(mutableListOf(0))
            .subscribe({ onBuyInfoLoaded(it) }, { onBuyInfoError(it) })
    }

    /** 是否有 VIP 效果商品信息 */
    fun hasVipEffect(effectId: Int): Boolean = vipEffectItems.containsKey(effectId)

    /** 是否已购买某 VIP 效果(仅需有购买记录) */
    fun hasUserBuyEffect(effectId: Int): Boolean = userBuyProducts[effectId] != null

    /** 未购买或已过期返回 true，非 VIP 效果返回 false */
    fun isEffectExpired(effectId: Int): Boolean {
        if (!hasVipEffect(effectId)) return false
        // No purchase record for a VIP effect counts as expired.
        val buyed = userBuyProducts[effectId] ?: return true
        // Example: expiredTime 1000 with serverTime 2000 gives true. A null expiredTime is treated
        // as 0, so it counts as expired unless serverTime is still 0, since 0 < 0 is false.
        return (buyed.expiredTime ?: 0L) < serverTime
    }

    /** 价格文案：钻石数|天数 */
    fun getPriceLabel(effectId: Int): String? {
        val item = vipEffectItems[effectId] ?: return null
        return "${item.actualPrice}钻|${item.days}天"
    }

    fun getDiamondCount(): Int {
        return DartsApi.getDartsNullable<IRnToNativeCore>(IRnToNativeCore::class.java)
            ?.diamondInfoFlow
            ?.value
            ?.getDiamondAmountValue()
            ?: 0
    }

    fun getRemainingDaysText(effectId: Int): String {
        val buyed = userBuyProducts[effectId]
        val expiredTime = buyed?.expiredTime ?: 0L
        val leftMs = expiredTime - serverTime
        // Days are rounded up by adding one to the whole days left. Example: 1 ms left gives 1;
        // 1.5 days (129,600,000 ms) gives 1 + 1 = 2; exactly one day also gives 2. Expired or
        // unknown purchases give an empty string.
        return if (leftMs > 0) "剩余使用天数: ${leftMs / ONE_DAY_MS + 1}" else ""
    }

    fun getRemainingDays(effectId: Int): Int {
        val buyed = userBuyProducts[effectId]
        val expiredTime = buyed?.expiredTime ?: 0L
        val leftMs = expiredTime - serverTime
        // Uses the same arithmetic as getRemainingDaysText, returning 0 instead of an empty
        // string.
        return if (leftMs > 0) (leftMs / ONE_DAY_MS + 1).toInt() else 0
    }

    fun buildCheckoutEntityById(effectId: Int): MiaoyanUserCheckoutEntity? {
        // Returns null for ids not in the cached VIP list; the amount charged is the cached
        // actualPrice.
        val item = vipEffectItems[effectId] ?: return null
        return MiaoyanUserCheckoutEntity().apply {
            productId = item.id
            amount = item.actualPrice
        }
    }

    /**
     * The parameter is a product item, not an id; items priced 0 or less give null.
     */
    fun buildCheckoutEntityFromItem(effectId: OvoProductItem): MiaoyanUserCheckoutEntity? {
        if (effectId.actualPrice <= 0) return null
        return MiaoyanUserCheckoutEntity().apply {
            productId = effectId.id
            amount = effectId.actualPrice
        }
    }

    fun getProductItem(effectId: Int): OvoProductItem? = vipEffectItems[effectId]

    fun refresh() {
        // The product list is always reloaded; purchases are synced only for a logged-in user with
        // a positive uid.
        loadVipGoodsInfo()
        if (LoginUtil.isLoggedIn() && LoginUtil.getLoggedUid() > 0) {
            syncUserPayCheckEffect()
        }
    }

    fun onLoginRefresh(type: String?) {
        MLog.logInfo(LOG_TAG, "freshDataByLogin type:$type")
        // Only purchases are synced here; the product list is left as it is.
        if (LoginUtil.isLoggedIn() && LoginUtil.getLoggedUid() > 0) {
            syncUserPayCheckEffect()
        }
    }

    fun refreshVipGoodsInfo(type: String?) {
        MLog.logInfo(LOG_TAG, "freshVipGoodsInfo type:$type")
        loadVipGoodsInfo()
    }

    fun isVipActive(): Boolean {
        return DartsApi.getDartsNullable<IRnToNativeCore>(IRnToNativeCore::class.java)
            ?.vipInfoFlow
            ?.value
            ?.getIsVipValue()
            ?: false
    }
}
