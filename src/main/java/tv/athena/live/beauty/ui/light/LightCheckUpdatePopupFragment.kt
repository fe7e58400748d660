/*
 * Shows a full-screen popup about a fill-light update, with a looping video preview, a confirm
 * button and a close button. onCreateDialog builds a titleless, centered, transparent dialog that
 * swallows the back key. onViewCreated then reports exposure, sizes the card and video frame, and
 * starts playback. Confirm reports a click before dismissing, while close just dismisses. Every
 * dismissal clears the repository's shown flag, and onDestroyView stops playback. Without a
 * viewModel, no statistics are sent and the repository is not updated.
 */
package tv.athena.live.beauty.ui.light

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.VideoView
import androidx.fragment.app.DialogFragment
import tv.athena.live.beauty.component.light.LightComponentViewModel
import tv.athena.live.beauty.component.light.R
import tv.athena.live.beauty.ui.bridge.commonSingleService
import tv.athena.live.beauty.ui.newui.utils.dpToPx
import tv.athena.live.beauty.ui.newui.utils.setViewGone
import tv.athena.live.beauty.utils.LogWrapper

internal class LightCheckUpdatePopupFragment(private val viewModel: LightComponentViewModel? = null) : DialogFragment() {

    private companion object {
        private const val logTag = "LightCheckUpdatePopupFragment"
        private const val videoUrl = "http://media.example/ZjNlNDg4ZGUtYzg4MS00YWFkLTk4ZjUtYzJiNTgxYmNhYWE4.mp4"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        // MATCH_PARENT is applied once content and decor are installed, so the window fills the screen.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(STYLE_NO_TITLE)
        dialog.window?.setGravity(Gravity.CENTER)
        // A transparent window background lets only the layout's own shapes show.
        dialog.window?.setBackgroundDrawable(ColorDrawable(0))
        // Returning true for the back key consumes it, so pressing back does not close this popup.
        dialog.setOnKeyListener { dialog, keyCode, event -> isBackKey(dialog, keyCode, event) }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.light_check_update_popup, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Playback is stopped together with the view so the video does not keep running after the
        // popup is gone.
        stopVideo()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on any dismissal, whether through confirm, close or otherwise. It does nothing when
        // viewModel or the repository value is null.
        viewModel?.repository?.value?.changeUpdateDialogShow(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Exposure is reported every time the view is created, before the buttons and video are
        // set up.
        viewModel?.statistics?.reportFillingLightDialogExposure()
        setupViews()
        setupVideo()
    }

    fun setupViews() {
        view?.findViewById<TextView>(R.id.light_update_confirm)?.setOnClickListener { view ->
            confirmAndDismiss(this, view)
        }
        view?.findViewById<ImageView>(R.id.light_update_close)?.setOnClickListener { view ->
            dismissPopup(this, view)
        }
        // 要压低图片高度（弹窗高度）
        var cardHeight = 361.dpToPx()
        // With the common single service enabled, the card shrinks from 361dp to 290dp and the
        // close button is hidden, leaving confirm as the visible way out.
        if (commonSingleService().isEnabled()) {
            cardHeight = 290.dpToPx()
            view?.findViewById<ImageView>(R.id.light_update_close)?.visibility = View.GONE
        }

        // The width is fixed at 291dp in both modes; only the height depends on the service.
        view?.findViewById<LinearLayout>(R.id.light_update_card)?.let {
            val layoutParams = it.layoutParams
            layoutParams.height = cardHeight
            layoutParams.width = 291.dpToPx()
            it.layoutParams = layoutParams
        }
        // The video frame is 191dp tall normally or 128dp with the service on. Its 261dp width
        // leaves it 30dp narrower than the 291dp card.
        var videoFrameHeight = 191.dpToPx()
        if (commonSingleService().isEnabled()) {
            videoFrameHeight = 128.dpToPx()
        }
        view?.findViewById<FrameLayout>(R.id.light_update_video_frame)?.let {
            val layoutParams = it.layoutParams
            layoutParams.height = videoFrameHeight
            layoutParams.width = 261.dpToPx()
            it.layoutParams = layoutParams
        }
    }

    private fun setupVideo() {
        // Every step looks the VideoView up again, and each step is skipped if the view or the
        // widget is missing.
        view?.findViewById<VideoView>(R.id.light_update_video)?.setVideoPath(videoUrl)
        view?.findViewById<VideoView>(R.id.light_update_video)?.setOnPreparedListener { mp ->
            LogWrapper.info(logTag, "OnPreparedListener.onPrepared")
            // Once prepared, the player loops and the cover image is hidden, so the still cover
            // shows until video is ready.
            mp.isLooping = true
            mp.start()
            view?.findViewById<ImageView>(R.id.light_update_cover)?.setViewGone()
        }
        view?.findViewById<VideoView>(R.id.light_update_video)?.setOnCompletionListener { mp ->
            LogWrapper.info(logTag, "OnCompletionListener.onCompletion:")
        }
        // start is requested before preparation finishes, and VideoView plays once it is prepared.
        view?.findViewById<VideoView>(R.id.light_update_video)?.start()
        view?.findViewById<VideoView>(R.id.light_update_video)?.setOnErrorListener { mp, what, extra ->
            LogWrapper.info(logTag, "OnErrorListener.onError: what=$what, extra=$extra")
            // Returning true marks the error as handled, so VideoView shows no error dialog of its
            // own and does not call the completion listener.
            true
        }
    }

    private fun stopVideo() {
        view?.findViewById<VideoView>(R.id.light_update_video)?.stopPlayback()
    }

    private fun confirmAndDismiss(dialog: LightCheckUpdatePopupFragment, v: View) {
        dialog.viewModel?.statistics?.reportFillingLightDialogClick()
        // dismissAllowingStateLoss lets the popup close even after the host's state has been
        // saved.
        dialog.dismissAllowingStateLoss()
    }

    private fun dismissPopup(dialog: LightCheckUpdatePopupFragment, v: View) {
        dialog.dismissAllowingStateLoss()
    }
}

/**
 * Consumes both the down and up events of the back key and passes every other key through.
 */
private fun isBackKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
    return keyCode == KeyEvent.KEYCODE_BACK
}
