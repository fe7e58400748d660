/*
 * Shows a fixed-size, non-cancelable dialog listing products that must be exchanged before use.
 * Once the view exists, it fills the title, wires the two buttons and reports an exposure event.
 * Either button passes the whole product list to the view model's batch confirm or reject call,
 * reports a click event and dismisses. The no-argument constructor, which the fragment manager
 * needs to recreate the fragment, gives a null view model and an empty list. In that case the
 * buttons only report and dismiss.
 */
package com.yy.dorlania.preview

import android.app.Dialog
import android.graphics.PixelFormat
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.scwang.smartrefresh.layout.util.DensityUtil
import com.yy.dorlania.R
import com.yy.dorlania.ovogift.OvoVipEffectManager
import com.yy.dorlania.ovogift.bean.OvoProductItem
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.defs.obj.Property
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.ui.widget.extend.safeClickBlock
import com.yy.mobile.util.log.MLog

class UseVipCheckDialogFragment(
    private val viewModel: GLPageViewModel?,
    val products: List<OvoProductItem>,
) : DialogFragment() {

    constructor() : this(null, emptyList())

    companion object {
        private const val TAG = "UseVipCheckDialogFragment"
    }

    private var titleText: TextView? = null
    private var confirmButton: TextView? = null
    private var cancelButton: TextView? = null

    /**
     * Joins the product names with a separator and adds an extra suffix after any product whose
     * buyCount is 2, then a fixed closing phrase. For example, A (buyCount 1) and B (buyCount 2)
     * give "A、B滤镜需兑换后使用". An empty list gives only the closing phrase.
     */
    private fun buildProductNames(): String {
        val buffer = StringBuffer()
        products.forEachIndexed { index, product ->
            if (index != 0) {
                buffer.append("、")
            }
            buffer.append(product.name)
            if (product.buyCount == 2) {
                buffer.append("滤镜")
            }
        }
        buffer.append("需兑换后使用")
        return buffer.toString()
    }

    /**
     * Must run after onCreateView has returned a view; otherwise every lookup yields null and no
     * text or click handler is set.
     */
    private fun initView() {
        titleText = view?.findViewById(R.id.title_text)
        confirmButton = view?.findViewById(R.id.confirm_button)
        cancelButton = view?.findViewById(R.id.cancel_button)

        titleText?.setText(buildProductNames())

        // The view model hears the decision before the event is reported and the dialog dismissed.
        confirmButton?.safeClickBlock {
            viewModel?.onBatchPayConfirm(products)
            reportPay(true)
            dismiss()
        }
        cancelButton?.safeClickBlock {
            viewModel?.onBatchPayReject(products)
            reportPay(false)
            dismiss()
        }
    }


    private fun reportPayDialogExpose() {
        MLog.logError(TAG, "remainPayDialogExpose")
        // First resource id of each product, 0 when it has none
        val residIds = products.map { it.residList?.firstOrNull() ?: 0 }
        MLog.logError(TAG, "remainPayDialogExpose ${residIds.joinToString()}")
        // pup_type is "2" when the user already owns the effect of the first product's resource
        // id, or of 0 for an empty list, and "1" otherwise.
        val property = Property().apply {
            putString("scene_config_info", residIds.joinToString())
            putString("live_user_idty", if (OvoVipEffectManager.isVipActive()) "1" else "0")
            putString("pup_type", if (OvoVipEffectManager.hasUserBuyEffect(residIds.firstOrNull() ?: 0)) "2" else "1")
        }
        HiidoSDK.instance().reportEvent(
            LoginUtil.getLoggedUid(),
            "60140978", "n2212", property
        )
    }

    /**
     * Sends the same fields as the exposure event under a different event id, plus pup_click_type
     * set to "1" for confirm and "0" for cancel.
     */
    private fun reportPay(pay: Boolean) {
        MLog.logError(TAG, "reportPay  $pay")
        val residIds = products.map { it.residList?.firstOrNull() ?: 0 }
        MLog.logError(TAG, "remainPayDialogExpose ${residIds.joinToString()}")
        val property = Property().apply {
            putString("scene_config_info", residIds.joinToString())
            putString("live_user_idty", if (OvoVipEffectManager.isVipActive()) "1" else "0")
            putString("pup_click_type", if (pay) "1" else "0")
            putString("pup_type", if (OvoVipEffectManager.hasUserBuyEffect(residIds.firstOrNull() ?: 0)) "2" else "1")
        }
        HiidoSDK.instance().reportEvent(
            LoginUtil.getLoggedUid(),
            "60140979", "n2212", property
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Together with the dialog settings in onCreateDialog, this stops back presses and outside
        // touches from closing the dialog, so only the two buttons end it.
        this.isCancelable = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.window?.setFormat(PixelFormat.TRANSLUCENT);
        // Centres the window at 291dp wide with wrapped height, dims what is behind it by 40%, and
        // makes the window background transparent so only the layout draws.
        dialog.window?.let { window ->
            window.setGravity(Gravity.CENTER)
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window.setDimAmount(0.4f)
            window.setLayout(DensityUtil.dp2px(291f), WindowManager.LayoutParams.WRAP_CONTENT)
            window.setBackgroundDrawable(ColorDrawable(0));
        }
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // Reapplies the same size when the dialog starts, after its content view has been set.
        dialog?.window?.let { window ->
            window.setLayout(DensityUtil.dp2px(291f), WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A dialog fragment gets a null container here, so this inflate returns the new view
        // without attaching it anywhere.
        return inflater.inflate(R.layout.use_vip_check_dialog, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // The exposure event is sent on each view creation, so it is sent again if the view is
        // recreated.
        reportPayDialogExpose()
    }
}
