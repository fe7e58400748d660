package com.dorlania

import android.os.Looper
import com.dorlania.campro.notice.YYCamproPreviewNotice
import com.dorlania.pcpeer.StandInPcPeer
import com.dorlania.thunder.IBeautyThunderDelegate
import com.renvaza.Code
import com.renvaza.Hydra
import com.renvaza.Token
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.util.AllowPrivacyUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The app's side of a PC session as the PC screens' tests begin it: consent given, user 42 signed in
 * and online on Hydra, the app's return-to-app check done, the stand-in PC peer on the line.
 */
class PcSession {
    lateinit var peer: StandInPcPeer
    private var loginCode: Code? = null

    fun await(done: () -> Boolean) {
        repeat(500) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
        assertTrue("PC peer got ${peer.requestIds()}, hydra ${Hydra.getState()}, login $loginCode", done())
    }

    fun start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*IBeautyThunderDelegate.requiredPermissions)
        peer = StandInPcPeer.install()
        if (!AllowPrivacyUtil.isPrivacyAllowed()) AllowPrivacyUtil.allowPrivacy() // the splash's consent starts Hydra, LiveService and the notices
        shadowOf(Looper.getMainLooper()).idle()
        LoginUtil.getLoginUidFlow().value = 42L // the signed-in user, as LoginImpl mirrors it
        var online = false // and its Hydra login, as HydraManager does it after the sign-in
        Hydra.login(42, Token(10, "otp".toByteArray(), "", "dev"), object : Hydra.Completion {
            override fun onSuccess() { online = true }
            override fun onFailed(code: Code?) { loginCode = code }
        })
        await { online }
        var checked: Boolean? = null // the app's check on return to it (nothing pending at the PC)
        CoroutineScope(Dispatchers.IO).launch { checked = YYCamproPreviewNotice.checkHasPreview("backToApp") }
        await { checked == true }
    }
}
