/*
 * Short-lived entry activity for scheme launches. Whenever it starts or gets a new intent, it
 * hands itself to SchemeHandler if a main activity exists. Otherwise it relaunches the app through
 * SplashActivity with the same data and extras. It finishes itself in both cases.
 */
package com.yy.dorlania.scheme

import android.content.Intent
import com.yy.dorlania.splash.SplashActivity
import com.yy.mobile.framework.sniper.EventBaseActivity
import com.yy.mobile.util.activity.YYActivityManager
import com.yy.mobile.util.log.MLog

class SchemeLaunchActivity : EventBaseActivity() {
    private val tag = "SchemeLaunchActivity"
    
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // 接受新的
        dispatchScheme()
    }

    override fun onStart() {
        super.onStart()
        // 接受新的
        dispatchScheme()
    }
    
    /**
     * 拉起事件入口
     * 包括处理剪切板推送
     * 如果main未存活，则进入欢迎页，携带scheme参数
     */
    private fun dispatchScheme() {
        // 未存活，携带scheme拉起欢迎页
        if(YYActivityManager.INSTANCE.mainActivity == null) {
            MLog.logInfo(tag, "dispatchScheme not found mainActivity, to Splash")
            val activity = Intent(this, SplashActivity::class.java).apply {
                // The URI and extras are copied so that SplashActivity, which passes its intent to
                // PreloadModule, still sees the scheme.
                data = intent.data
                putExtras(intent)
            }
            startActivity(activity)
        } else {
            MLog.logInfo(tag, "dispatchScheme handle")
            SchemeHandler.handleScheme(this)
        }
        finish()
    }
}
