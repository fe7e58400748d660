package com.yy.mobile.aimr

import android.app.Application
import android.os.Looper
import com.duowan.basesdk.userapi.ILoginCore
import com.duowan.basesdk.userapi.data.LoginResultData
import com.yy.android.sniper.api.darts.DartsApi
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.torlenor.web.AuthWebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Sign-in as the app joins it: the login module's Darts factory gives LoginImpl for ILoginCore,
 * LoginModuleInit starts the sign-in SDK through it, login() opens the SDK's page, and the page's
 * "account login finished" message logs the user in: the caller hears success with the uid, and
 * LoginUtil follows the uid.
 */
@RunWith(RobolectricTestRunner::class)
class LoginImplTest {

    @Test
    fun loginPageResultLogsTheUserIn() {
        val app = RuntimeEnvironment.getApplication()
        // the app's start registered the login factory (InitCoreOnCreateTask) and ARouter; without consent yet,
        // InitCommonSdkOnCreateTask left LoginModuleInit for later
        shadowOf(Looper.getMainLooper()).idle()
        LoginModuleInit.init(app)
        val login = DartsApi.getDartsNullable(ILoginCore::class.java)
        assertTrue(login is LoginImpl)

        var result: LoginResultData? = null
        login.login { result = it }
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(AuthWebActivity::class.java.name, started.component!!.className)

        val page = Robolectric.buildActivity(AuthWebActivity::class.java, started).setup().get()
        page.mJScriptInter.invoke("login", "accountLoginFinished",
            """{"credit":"cred-1","extUIMsg":{"uid":"10086","newUser":"0"},"nickName":"Ann"}""", "")
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(result!!.success)
        assertEquals(10086L, result!!.uid)
        assertTrue(login.isLogin())
        assertEquals(10086L, LoginUtil.getLoginUidFlow().value)
    }
}
