/*
 * Runs the splash flow. onCreate sets the layout and checks privacy consent, and shows a dialog
 * when none is recorded. Agreeing records consent and runs PrimaryTask's privacy-gated work. Once
 * consent is present, the modules are preloaded with a three-second limit, and then MainActivity
 * opens and the splash finishes. Declining only finishes. The companion's @JvmStatic methods are
 * the callbacks reached from the dialog and the Rx subscription, and each forwards to a private
 * handler.
 */
package com.yy.dorlania.splash

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import com.yy.dorlania.MainActivity
import com.yy.dorlania.R
import com.yy.dorlania.init.PrimaryTask
import com.yy.dorlania.preload.PreloadModule
import com.yy.dorlania.privacy.PrivacyDialogV2Manager
import com.yy.luoxi.framework.app.BaseAppCompatActivity
import com.yy.mobile.aimr.LoginNav
import com.yy.mobile.util.AllowPrivacyUtil
import com.yy.mobile.util.log.MLog
import java.util.concurrent.TimeUnit

class SplashActivity : BaseAppCompatActivity() {
    private val tag = "SplashActivity"

    companion object {

        @JvmStatic
        fun onDisagreeClick(activity: SplashActivity) {
            handleDisagree(activity)
        }

        @JvmStatic
        fun onPreloadError(activity: SplashActivity, error: Throwable) {
            goToMainPageOnError(activity, error)
        }

        @JvmStatic
        fun onPreloadSuccess(activity: SplashActivity, result: Boolean) {
            goToMainPageOnSuccess(activity, result)
        }

        @JvmStatic
        fun onAgreeClick(activity: SplashActivity) {
            handleAgree(activity)
        }

        private fun handleAgree(activity: SplashActivity) {
            MLog.logInfo(activity.tag, "agree agree agree agree")
            AllowPrivacyUtil.allowPrivacy()
            // 有些任务可能需要在同意隐私后执行(不违规)
            PrimaryTask.runWhenPrivacyAllowed(activity)
            // This is the same preload as the already-consented branch of checkPrivacy, so both
            // paths end in goToMainPage.
            activity.preloadModules()
        }

        private fun handleDisagree(activity: SplashActivity) {
            MLog.logInfo(activity.tag, "disagree disagree disagree disagree")
            activity.finish()
        }

        private fun goToMainPageOnSuccess(activity: SplashActivity, result: Boolean) {
            MLog.logInfo(activity.tag, "goToMainPage: SplashActivity finish")
            // 没有异常，即没有超时，如果超时也会有异常，超时后就从异常分支走了
            activity.goToMainPage(false)
        }

        private fun goToMainPageOnError(activity: SplashActivity, e: Throwable) {
            MLog.logInfo(activity.tag, "goToMainPage: onError and SplashActivity finish ${e.message}")
            // 目前rx默认超时会报异常，这里简单判断一下
            activity.goToMainPage(true)
        }
    }

    private fun checkPrivacy() {
        if (AllowPrivacyUtil.isPrivacyAllowed()) {
            preloadModules()
        } else {
            MLog.logInfo(tag, "have no privacy")
            PrivacyDialogV2Manager.showPrivacyDialog(
                this,
                { onAgreeClick(this) },
                { onDisagreeClick(this) }
            )
        }
    }

    @SuppressLint("CheckResult")
    private fun preloadModules() {
        // The splash intent, which may carry scheme data copied by SchemeLaunchActivity, goes to
        // PreloadModule. The MainActivity intent built later carries only PRELOAD_TIMEOUT.
        PreloadModule(this, intent)
            .preloadBundle()
            .timeout(3, TimeUnit.SECONDS)
            .subscribe({ result -> onPreloadSuccess(this, result) }, { e -> onPreloadError(this, e) })
    }

    private fun goToMainPage(timeout: Boolean) {
        val intent = Intent().apply {
            setClass(this@SplashActivity, MainActivity::class.java)
            putExtra("PRELOAD_TIMEOUT", timeout)
        }
        startActivity(intent)
        finish()
        // The flag is set only after MainActivity has been started and the splash finished.
        LoginNav.isSplashFinished.value = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MLog.logInfo(tag, "onCreate")
        setContentView(R.layout.activity_splash)
        checkPrivacy()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
    }
}
