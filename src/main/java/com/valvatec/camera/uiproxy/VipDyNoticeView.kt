package com.valvatec.camera.uiproxy

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.yy.dorlania.R
import com.yy.dorlania.ovogift.OvoVipEffectManager

/**
 * The notice shown in the beauty panel under a chosen VIP effect: while the user has not bought it (or it has
 * expired) it names the price and offers to pay; a bought effect shows the days left; other effects hide it.
 */
class VipDyNoticeView(context: Context, private val onPay: () -> Unit) : LinearLayout(context) {

    private val message: TextView
    private val payButton: TextView
    private var effectId = 0

    init {
        inflate(context, R.layout.view_vip_dy_notice, this)
        message = findViewById(R.id.vip_notice_text)
        payButton = findViewById(R.id.vip_notice_pay)
        payButton.setOnClickListener { onPay() }
        visibility = View.GONE
    }

    /** After a purchase the page comes back to the front: the notice is worked out again then. */
    fun setLifecycleOwner(lifecycle: Lifecycle) {
        lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME && visibility == View.VISIBLE) refreshData(effectId)
        })
    }

    fun hideView() {
        visibility = View.GONE
    }

    fun refreshData(effectId: Int) {
        this.effectId = effectId
        if (!OvoVipEffectManager.hasVipEffect(effectId)) return hideView()
        val locked = !OvoVipEffectManager.hasUserBuyEffect(effectId) || OvoVipEffectManager.isEffectExpired(effectId)
        message.text = if (locked) {
            context.getString(R.string.vip_notice_locked, OvoVipEffectManager.getPriceLabel(effectId) ?: "")
        } else {
            context.getString(R.string.vip_notice_bought, OvoVipEffectManager.getRemainingDaysText(effectId))
        }
        payButton.visibility = if (locked) View.VISIBLE else View.GONE
        visibility = View.VISIBLE
    }
}
