/*
 * Extension functions that tie a ReactInstanceManager to its host. They push bundle info, the
 * owning activity and a container into the RnContainerModule native module, forward host start and
 * stop to RnHostStateModule, configure the builder, register fonts and tear instances down. Each
 * binding helper writes to the module at once when a React context exists; otherwise it registers
 * a one-shot ReactInstanceEventListener that removes itself and applies the value when the context
 * is initialized. mergeLoadedBundleInfo reads through getLoadedBundleInfo and writes back through
 * applyLoadedBundleInfo. destroyOnJsQueueThread destroys an instance on the main thread once its
 * JS queue drains or three seconds pass.
 */
package com.yy.mobile.reactnative.extends_

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import com.facebook.react.ReactInstanceEventListener
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactInstanceManagerBuilder
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.JSExceptionHandler
import com.facebook.react.bridge.ReactContext
import com.facebook.react.views.text.ReactFontManager
import com.yy.mobile.reactnative.manager.ReuseInstanceManager
import com.yy.mobile.reactnative.manager.devsupportmanager.BundleDevSupportManagerFactory
import com.yy.mobile.reactnative.rnbridge.modules.RnContainerModule
import com.yy.mobile.reactnative.rnbridge.modules.RnHostStateModule
import com.yy.mobile.reactnative.utils.RLog
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * 获取已加载的bundle信息
 */
fun ReactInstanceManager.getLoadedBundleInfo(): RnContainerModule.LoadedBundleInfo? {
        // Yields null when no React context exists yet or the module is not registered in it.
        val client = currentReactContext
        return client?.getNativeModule(RnContainerModule::class.java)?.getLoadedBundleInfo()
    }

/**
 * 合并已加载的bundle信息
 */
fun ReactInstanceManager.mergeLoadedBundleInfo(info: RnContainerModule.LoadedBundleInfo) {
    // With no info loaded yet, the merge does nothing at all; it does not fall back to applying
    // the incoming info.
    val oInfo = getLoadedBundleInfo() ?: return
    // Null fields in the incoming info keep the existing values, so a partial update preserves an
    // earlier commonConfig or bizConfigs.
    info.commonConfig?.let {
        oInfo.commonConfig = it
    }
    info.bizConfigs?.let {
        oInfo.bizConfigs = it
    }
    // An empty moduleName is treated like null and ignored.
    if (!TextUtils.isEmpty(info.moduleName)) {
        oInfo.moduleName = info.moduleName
    }
    // Copied even when false, so a merge can clear the loaded flag.
    oInfo.loaded = info.loaded
    applyLoadedBundleInfo(oInfo)
}

/**
 * 应用已加载的bundle信息
 */
fun ReactInstanceManager.applyLoadedBundleInfo(info: RnContainerModule.LoadedBundleInfo) {
    val client = currentReactContext
    val module: RnContainerModule? = client?.getNativeModule(RnContainerModule::class.java)
    if (module != null) {
        module.setLoadedBundleInfo(info)
        return
    }

    addReactInstanceEventListener(object : ReactInstanceEventListener {
        override fun onReactContextInitialized(reactContext: ReactContext?) {
            // Removing the listener first makes it one-shot, so a later context reload does not
            // reapply this info.
            removeReactInstanceEventListener(this)
            val context =
                reactContext?.getNativeModule<RnContainerModule>(RnContainerModule::class.java)
                    ?: return
            context.setLoadedBundleInfo(info)
        }
    })
}

/**
 * 绑定activity
 */
fun ReactInstanceManager.bindActivity(owner: Context?) {
    if (owner == null) {
        return
    }
    // A context that yields no activity binds nothing and registers no listener.
    val activity = owner.getActivity() ?: return
    val client = currentReactContext
    val module: RnContainerModule? = client?.getNativeModule(RnContainerModule::class.java)
    if (module != null) {
        module.activity = activity
        return
    }

    addReactInstanceEventListener(object : ReactInstanceEventListener {
        override fun onReactContextInitialized(reactContext: ReactContext?) {
            removeReactInstanceEventListener(this)
            reactContext?.getNativeModule(RnContainerModule::class.java)
                ?.activity = activity
        }
    })
}

/**
 * 绑定container
 */
fun ReactInstanceManager.bindContainer(owner: Context?, container: Any) {
    val client = currentReactContext
    val module: RnContainerModule? = client?.getNativeModule(RnContainerModule::class.java)
    if (module != null) {
        // A null owner leaves any previously bound activity in place, while a non-null owner
        // assigns whatever getActivity returns, which may be null.
        if (owner != null) {
            module.activity = owner.getActivity()
        }
        module.setContainer(container)
        return
    }

    addReactInstanceEventListener(object : ReactInstanceEventListener {
        override fun onReactContextInitialized(reactContext: ReactContext?) {
            removeReactInstanceEventListener(this)
            val module = reactContext?.getNativeModule(RnContainerModule::class.java)
            if (owner != null) {
                module?.activity = owner.getActivity()
            }
            module?.setContainer(container)
        }
    })
}

/**
 * 添加packages
 */
fun ReactInstanceManagerBuilder.addPackages(packages: List<Class<out ReactPackage>>?): ReactInstanceManagerBuilder {
    if (packages != null && packages.isNotEmpty()) {
        for (aPackage in packages) {
            try {
                // Requires an accessible no-argument constructor; any failure is logged and
                // skipped, so the remaining packages are still added.
                val newInstance = aPackage.newInstance()
                addPackage(newInstance)
            } catch (t: Throwable) {
                RLog.logThrowable("YYRn-YYReactInstanceManager", "create new ReactPacage error", t)
            }
        }
    }
    return this
}

/**
 * 配置devSupport
 */
fun ReactInstanceManagerBuilder.configureDevSupport(
    isDev: Boolean,
    errorHandler: JSExceptionHandler?
): ReactInstanceManagerBuilder {
    // Both branches install the same factory; only the non-dev branch also sets the JS exception
    // handler.
    if (isDev) {
        setDevSupportManagerFactory(BundleDevSupportManagerFactory(errorHandler))
    } else {
        setDevSupportManagerFactory(BundleDevSupportManagerFactory(errorHandler))
        setJSExceptionHandler(errorHandler)
    }
    return this
}

/**
 * Does nothing when no React context exists; hostStop behaves the same way.
 */
fun ReactInstanceManager.hostStart() {
    val context = currentReactContext ?: return
    context.getNativeModule(RnHostStateModule::class.java)?.onHostStart()
}

fun ReactInstanceManager.hostStop() {
    val context = currentReactContext ?: return
    context.getNativeModule(RnHostStateModule::class.java)?.onHostStop()
}

/**
 * 添加自定义字体
 * @param fontFamily 字体名称
 * @param fontPath 字体路径
 *
 */
fun ReactFontManager.addCustomFont(fontFamily: String?, fontPath: String): Boolean {
    // A null family returns false without touching the font cache.
    fontFamily ?: return false
    return try {
        // 通过反射写入字体缓存
        val mCustomTypefaceField = javaClass.getDeclaredField("mCustomTypefaceCache")
        mCustomTypefaceField.isAccessible = true
        val mCustomTypefaceValue =
            mCustomTypefaceField.get(this) as HashMap<String, Typeface>
        val typeFace: Typeface = Typeface.createFromFile(fontPath)
        // An existing entry with the same family name is replaced.
        mCustomTypefaceValue[fontFamily] = typeFace
        true
    } catch (t: Throwable) {
        RLog.logThrowable("YYRn-YYReactInstanceManager", "addCustomFont error", t)
        false
    }
}

/**
 * 等待JS队列线程执行完毕（最多3秒）后，在主线程销毁实例
 */
fun ReactInstanceManager.destroyOnJsQueueThread(force: Boolean = false, bundleId: Int) {
    val reactInstanceManager = this
    // Instances held by ReuseInstanceManager stay alive unless force is true.
    if (!force && ReuseInstanceManager.containsInstance(reactInstanceManager)) {
        RLog.info(
            "YYReactInstanceManager",
            "current is reuseInstance ${reactInstanceManager.hashCode()}, id: $bundleId"
        )
        return
    }
    val reactInstanceManagerHashcode = reactInstanceManager.hashCode()
    RLog.info(
        "YYReactInstanceManager",
        "start destroyOnJsQueueThread ${reactInstanceManager.hashCode()}, id: $bundleId"
    )
    YYRnGlobalScope.launch(Dispatchers.IO) {
        // isComplete is null after 3000 ms, false when there is no context, and true once the JS
        // queue runs the posted block.
        val isComplete = withTimeoutOrNull(3000) {
            try {
                suspendCancellableCoroutine<Boolean> { continuation ->
                    val reactContext = reactInstanceManager.currentReactContext

                    if (reactContext == null) {
                        continuation.resume(false)
                        return@suspendCancellableCoroutine
                    }
                    // The posted block runs after tasks already queued on the JS thread, so
                    // resuming here signals that they have drained.
                    reactContext.runOnJSQueueThread {
                        RLog.info(
                            "YYReactInstanceManager",
                            "runOnJSQueueThread complete: $reactInstanceManagerHashcode, id: $bundleId"
                        )
                        continuation.resume(true)
                    }
                }
            } catch (e: Throwable) {
                false
            }
        }

        // Every outcome still reaches destroy below; this check only logs the case where the queue
        // did not drain.
        if (isComplete != true) {
            RLog.info(
                "YYReactInstanceManager",
                "runOnJSQueueThread fail, release direct $reactInstanceManagerHashcode, id: $bundleId"
            )
        }

        // destroy is switched onto the main thread.
        withContext(Dispatchers.Main) {
            reactInstanceManager.destroy()
            RLog.info(
                "YYReactInstanceManager",
                "destroy invoke $reactInstanceManagerHashcode, id: $bundleId"
            )
        }
    }
}
