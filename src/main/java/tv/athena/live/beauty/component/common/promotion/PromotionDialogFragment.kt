/*
 * Shows a promotion image in a dialog and reports the dialog's lifecycle through the given
 * statistics report. When the view is created, it records the dialog start and loads imageUrl into
 * the c2 view, using the GIF loader or the still-image loader depending on the extension. Tapping
 * the c2 view runs clickEvent and dismisses. Tapping the a2 view first reports a dialog close.
 * Every dismissal reaches onDismiss and reports the dismiss, so an a2 tap produces both reports.
 * Start and dismiss reports need promotionServerEffect and its serverEffectValue; if either is
 * null, only a log line is written.
 */
package tv.athena.live.beauty.component.common.promotion

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import tv.athena.live.beauty.component.R
import tv.athena.live.beauty.component.common.ICommonService
import tv.athena.live.beauty.component.common.promotion.statistics.PromotionStatisticsReport
import tv.athena.live.beauty.ui.newui.effect.NoTitleDialogFragment
import tv.athena.live.beauty.ui.newui.utils.dpToPx
import tv.athena.live.beauty.ui.newui.utils.setCenteredDialogLayout
import tv.athena.live.beauty.utils.KT
import tv.athena.live.beauty.utils.LogWrapper

class PromotionDialogFragment(
    private val statisticsReport: PromotionStatisticsReport,
    private val promotionServerEffect: PromotionServerEffect? = null,
    private val commonService: ICommonService? = null,
    private val imageUrl: String? = null,
    private val clickEvent: (() -> Unit)? = null
) : NoTitleDialogFragment() {

    companion object {
        private const val TAG = "PromotionDialogFragment"
    }

    /**
     * Runs from onDismiss, so it fires once per dismissal whichever view was tapped.
     */
    private fun reportPromotionDismiss() {
        promotionServerEffect?.apply {
            serverEffectValue?.let {
                statisticsReport.reportPromotionDialog(it)
            } ?: run {
                LogWrapper.info(TAG, "promotionDialogDimiss error serverEffect null")
            }
        } ?: run {
            LogWrapper.info(TAG, "promotionDialogDimiss error effect null")
        }
    }

    /**
     * Runs from onViewCreated and passes the type id as a string, so a typeId of 3 is sent as "3".
     */
    private fun reportPromotionShow() {
        promotionServerEffect?.apply {
            serverEffectValue?.let {
                statisticsReport.recordDialogStart(it, typeValue.typeId.toString())
            } ?: run {
                LogWrapper.info(TAG, "promotionDialogStartShow error serverEffect null")
            }
        } ?: run {
            LogWrapper.info(TAG, "promotionDialogStartShow error effect null")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).setCenteredDialogLayout()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.C, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        LogWrapper.info(TAG, "onDismiss promotionServerEffect:$promotionServerEffect")
        reportPromotionDismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LogWrapper.info(TAG, "onViewCreated promotionServerEffect:$promotionServerEffect imageUrl:$imageUrl")
        reportPromotionShow()
        KT.ifNotNull(commonService?.getLiveBeautyConfig()?.imageLoadProvider, imageUrl) { imageLoadProvider, imageUrl ->
            if (imageUrl.endsWith(".gif")) {
                LogWrapper.info(TAG, "load gif")
                imageLoadProvider.loadGif(imageUrl, requireView().findViewById(R.id.c2), 0, dpToPx(12))
            } else {
                LogWrapper.info(TAG, "load image")
                imageLoadProvider.load(imageUrl, requireView().findViewById(R.id.c2), 0, dpToPx(12))
            }
        }
        // clickEvent runs before the dismiss, while the fragment is still attached.
        // dismissAllowingStateLoss lets the dismiss proceed even after state has been saved.
        requireView().findViewById<ImageView>(R.id.c2).setOnClickListener {
            LogWrapper.info(TAG, "click promotion image")
            clickEvent?.invoke()
            dismissAllowingStateLoss()
        }
        // The close report is sent here, and the dismissal that follows also triggers the dismiss
        // report in onDismiss.
        requireView().findViewById<ImageView>(R.id.a2).setOnClickListener {
            statisticsReport.reportDialogClose()
            dismissAllowingStateLoss()
        }
    }
}
