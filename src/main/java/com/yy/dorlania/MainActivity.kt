package com.yy.dorlania

import android.os.Bundle
import com.yy.dorlania.init.AppStartPermission
import com.yy.dorlania.preload.PreloadModule
import com.yy.dorlania.preview.rnpackage.RnToNativePackage
import com.yy.luoxi.framework.app.BaseAppCompatActivity
import com.yy.mobile.reactnative.ui.YYReactNativeLauncher
import com.yy.mobile.util.activity.YYActivityManager
import com.yy.mobile.util.log.MLog

/**
 * The main page: it hosts the React Native entry DorlaNiaRn (bundle 98) that Splash preloads,
 * and is the main activity that scheme links are handed to while it lives.
 */
class MainActivity : BaseAppCompatActivity() {
    private val tag = "MainActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MLog.logInfo(tag, "onCreate preloadTimeout:${intent.getBooleanExtra("PRELOAD_TIMEOUT", false)}")
        setContentView(R.layout.activity_main)
        YYActivityManager.INSTANCE.setMainActivity(this)
        if (savedInstanceState == null) {
            // the start's permission step, once consent has led here: the phone-state prompt (48 h throttle)
            AppStartPermission.initialize(this)
            AppStartPermission.requestPermission(this, null, null)
            // The same load info as the preload, so the preloaded instance is the one shown.
            val fragment = YYReactNativeLauncher.fromCommonAndBizBundles(
                PreloadModule.getCommonBundleAssetPath(),
                PreloadModule.getBizBundleAssetPath(),
                "DorlaNiaRn"
            )
                .addPackage(RnToNativePackage::class.java)
                .createFragment()
                .origin
            supportFragmentManager.beginTransaction().replace(R.id.rn_container, fragment).commit()
        }
    }

    override fun onDestroy() {
        if (YYActivityManager.INSTANCE.mainActivity === this) {
            YYActivityManager.INSTANCE.setMainActivity(null)
        }
        super.onDestroy()
    }
}
