package com.dorlania.rtc

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import android.view.View
import com.dorlania.PcSession
import com.duowan.basesdk.live.ILiveCore
import com.duowan.basesdk.live.LiveStatus
import com.pelmezo.livesdk.ThunderEngine
import com.yy.dorlania.R
import com.yy.luoxi.framework.service.CoreFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowView
import java.time.Duration

/**
 * The blur mask over the remote bottom bar during a PC call: RtcVideoActivity shows it when the PC's
 * video starts, then reads the text of the PC's video every few seconds (ML Kit stand-in) and hides it
 * while the picture holds no call buttons' words, shows it again once the bar ("扬声器已开" ...) is back.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RtcVideoMaskTest {

    private val pc = PcSession()

    /** The PC's call window as its video shows it: the call time on top, the button bar at its foot if shown. */
    private fun pcWindow(bar: Boolean) = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888).also {
        val canvas = Canvas(it)
        canvas.drawColor(Color.rgb(60, 70, 80))
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; textSize = 30f }
        canvas.drawText("00:35", 320f, 100f, paint)
        if (bar) {
            paint.color = Color.rgb(30, 30, 30)
            canvas.drawRect(0f, 1160f, 720f, 1280f, paint)
            paint.color = Color.WHITE
            paint.textSize = 26f
            listOf("麦克风已开", "扬声器已开", "摄像头已关").forEachIndexed { i, label ->
                canvas.drawText(label, 40f + 240 * i, 1230f, paint)
            }
        }
    }

    /** Runs the screen's clock on (its snapshots come every 5 s) until the mask's visibility is [visibility]. */
    private fun awaitMask(mask: View, visibility: Int) {
        repeat(80) {
            if (mask.visibility == visibility) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            Thread.sleep(100)
        }
        assertEquals(visibility, mask.visibility)
    }

    @Test
    fun maskFollowsTheBarInThePcVideo() {
        pc.start()
        val live = CoreFactory.getService(ILiveCore::class.java)
        val screen = pc.openInvitedCall()
        val call = screen.get()
        val agree = call.findViewById<View>(R.id.call_inviting_agree)
        val engine = ThunderEngine.getInstance()
        try {
            agree.performClick()
            val mask = call.findViewById<View>(R.id.live_bottom_mask)
            pc.await { live.getStatus() == LiveStatus.STATUE_LIVING && mask.visibility == View.VISIBLE }

            engine.setRemoteFrame(pcWindow(bar = false))
            awaitMask(mask, View.GONE)
            engine.setRemoteFrame(pcWindow(bar = true))
            awaitMask(mask, View.VISIBLE)
        } finally {
            engine.setRemoteFrame(null)
            screen.pause().stop().destroy()
        }
    }

    /** A new PC frame while the mask is already shown is drawn, not the frame that the mask first showed. */
    @Test
    fun aNewFrameUnderTheShownMaskIsDrawn() {
        ShadowView.setUseRealDrawTraversals(true) // the window redraws only the views that ask for it, as on a device
        pc.start()
        val live = CoreFactory.getService(ILiveCore::class.java)
        val screen = pc.openInvitedCall()
        val call = screen.get()
        val engine = ThunderEngine.getInstance()
        val mask = call.findViewById<View>(R.id.live_bottom_mask)
        fun shownAtMask(): Int {
            val shot = Bitmap.createBitmap(call.window.decorView.width, call.window.decorView.height, Bitmap.Config.ARGB_8888)
            PixelCopy.request(call.window, shot, {}, Handler(Looper.getMainLooper()))
            shadowOf(Looper.getMainLooper()).idle()
            val at = IntArray(2).also { mask.getLocationInWindow(it) }
            return shot.getPixel(at[0] + mask.width / 2, at[1] + mask.height / 2)
        }
        try {
            engine.setRemoteFrame(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) })
            call.findViewById<View>(R.id.call_inviting_agree).performClick()
            pc.await { live.getStatus() == LiveStatus.STATUE_LIVING && mask.visibility == View.VISIBLE }
            shownAtMask().let { assertTrue(Color.red(it) > Color.blue(it)) }

            engine.setRemoteFrame(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) })
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)) // past the next 5 s snapshot
            assertEquals(View.VISIBLE, mask.visibility)
            shownAtMask().let { assertTrue(Color.blue(it) > Color.red(it)) }
        } finally {
            ShadowView.setUseRealDrawTraversals(false)
            engine.setRemoteFrame(null)
            screen.pause().stop().destroy()
        }
    }
}
