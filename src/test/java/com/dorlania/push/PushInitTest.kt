package com.dorlania.push

import com.yy.dorlania.appid.BeautyAppId
import com.yy.mobile.baseapi.AppId
import com.yy.mobile.plugin.main.events.IAuthClient_onLoginSucceed_EventArgs
import com.yy.mobile.rxbus.RxBus
import com.yy.pushsvc.PushMgr
import com.yy.pushsvc.util.AppPackageUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * InitPushSdkOnCreateTask's call: PushInit starts the push SDK with the release app key of the app's
 * id, and binds the uid of a login.
 */
@RunWith(RobolectricTestRunner::class)
class PushInitTest {

    @Test
    fun initPushUsesTheReleaseKeyAndBindsTheLoggedInUid() {
        val app = RuntimeEnvironment.getApplication()
        // InitCfgOnCreateTask.setupAppId outside the test environment
        AppId.setAppId(BeautyAppId())

        PushInit.initPush(app)
        assertEquals(BeautyAppId().getSdkAppId().toInt(), AppPackageUtil.getAppKey(app))

        RxBus.getDefault().post(IAuthClient_onLoginSucceed_EventArgs(1234L, false))
        assertEquals("1234", PushMgr.getInstace().getTiecketInfo().uid)
    }
}
