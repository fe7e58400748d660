package com.yy.mobile.test

import android.widget.TextView
import androidx.media3.common.C
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.yy.mobile.mediaplayer.R
import java.io.IOException
import java.net.InetAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.ServerSocket
import java.net.SocketAddress
import java.net.URI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The media player's test screen opens with an ExoPlayer on its player view; a tap on "play" plays its video: the
 * player asks for the video's address (through a local proxy here, which records the request and goes no further).
 */
@RunWith(RobolectricTestRunner::class)
class MediaActivityTest {

    @Test
    fun aTapOnPlayLoadsTheVideo() {
        val activity = Robolectric.buildActivity(MediaActivity::class.java).setup().get()
        val player = activity.findViewById<PlayerView>(R.id.play_view).player as ExoPlayer
        assertEquals(C.USAGE_MEDIA, player.audioAttributes.usage)

        val default = ProxySelector.getDefault()
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { proxy ->
            ProxySelector.setDefault(object : ProxySelector() {
                override fun select(uri: URI) = listOf(Proxy(Proxy.Type.HTTP, proxy.localSocketAddress))
                override fun connectFailed(uri: URI, sa: SocketAddress, ioe: IOException) {}
            })
            try {
                activity.findViewById<TextView>(R.id.tv_play).performClick()
                assertTrue(player.playWhenReady)
                proxy.soTimeout = 15_000
                val request = proxy.accept().use { it.getInputStream().bufferedReader().readLine() }
                assertEquals("CONNECT minigame.vip:443 HTTP/1.1", request)
            } finally {
                ProxySelector.setDefault(default)
                player.release()
            }
        }
    }
}
