/*
 * Context helpers for Android and React Native: unwrapping to an Activity, reading navigation-bar
 * configuration and app version info, finding the ReactRootView for a ReactContext, emitting
 * events to JS, and showing a DialogFragment with state loss allowed. Most helpers accept a null
 * receiver and swallow failures, returning a fallback such as null, 0 or a caller-supplied default
 * instead of throwing.
 */
package com.yy.mobile.reactnative.extends_

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.ReactContext
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.yy.mobile.reactnative.rnbridge.modules.RnContainerModule
import com.yy.mobile.reactnative.ui.IReactNativeView
import com.yy.mobile.reactnative.utils.RLog

/**
 * 拿到当前context的真正的activity
 */
fun Context?.getActivity(): Activity? {
    // Walks ContextWrapper.baseContext recursively until an Activity is found; a chain ending in a
    // non-Activity, such as the application context, yields null.
    return when (this) {
        null -> null
        is Activity -> this
        is ContextWrapper -> baseContext.getActivity()
        else -> null
    }
}

/**
 * 拿到当前底部导航栏高度
 */
@SuppressLint("InternalInsetResource")
fun Context?.getNavigationBarHeight(): Int {
    this ?: return 0
    return runCatching {
        // Looks up the platform dimen by name at runtime; a missing resource (id 0) or any
        // exception yields 0.
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
    }.getOrDefault(0)
}

/**
 * 拿到ReactContext的ReactRootView
 */
fun ReactContext?.getReactRootView(): ReactRootView? {
    // Reaches the root view through the RnContainerModule's container; an absent module, or a
    // container that is not an IReactNativeView, gives null.
    return this?.getNativeModule(RnContainerModule::class.java)?.run {
        (getContainer() as? IReactNativeView)?.getYYReactRootView()?.innerReactRootView
    }
}

/**
 * 获取当前应用程序的版本号
 */
fun Context?.getVersionCode(defaultCode: Long = 0): Long {
    return this?.run {
        runCatching {
            packageManager.getPackageInfo(packageName, 0).longVersionCode
        }.getOrElse { defaultCode }
    } ?: defaultCode
}

/**
 * 获取当前应用程序的版本名称
 */
fun Context?.getVersionName(defaultName: String = ""): String {
    return this?.run {
        runCatching {
            // versionName may be null, so the inner elvis maps that to defaultName as well.
            packageManager.getPackageInfo(packageName, 0).versionName
        }.getOrElse { defaultName } ?: defaultName
    } ?: defaultName
}


/**
 * 根据系统配置判断虚拟导航栏状态，返回 true 表示未显示虚拟导航栏（context 为空时也返回 true）
 */
@SuppressLint("DiscouragedApi")
fun Context?.hasNavigationBar(): Boolean {
    this ?: return true
    var hasNav = false
    // 通过 resources 直接查找资源 ID,并判断是 true/false
    val resourceId = resources.getIdentifier("config_showNavigationBar", "bool", "android")
    if (resourceId > 0) {
        hasNav = resources.getBoolean(resourceId)
    }

    // The property read by reflection overrides the config value: "1" sets hasNav to false, "0"
    // sets it to true, and anything else or a reflection failure keeps it.
    runCatching {
        // 兼容部分第三方 ROM 修改这个值来实现的隐藏虚拟导航键
        val semc = Class.forName("android.os.SystemProperties")
        val sysPropValue = semc.getMethod("get", String::class.java).invoke(semc, "qemu.hw.mainkeys")
        when (sysPropValue as? String) {
            "1" -> false
            "0" -> true
            else -> hasNav
        }
    }.onSuccess {
        hasNav = it
    }
    return !hasNav
}

/**
 * 发消息给rn
 */
fun ReactContext?.emitEvent(eventName: String, data: Any?) {
    this?.run {
        // Without an active React instance the event is dropped, not queued.
        if (hasActiveReactInstance()) {
            getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit(eventName, data)
        }
    }
}

/**
 * 显示DialogFragment
 * 不使用commit方法，会出现 java.lang.IllegalStateException: Can not perform this action after onSaveInstanceState
 * DialogFragment显示
 */
fun DialogFragment.showAllowingStateLoss(manager: FragmentManager, tag: String?) {
    if (manager.isDestroyed) {
        RLog.info("YYRn-ContextExtend", "showAllowingStateLoss manager isDestroyed")
        return
    }
    runCatching {
        val transaction = manager.beginTransaction()
        // If a fragment with this tag exists, that one is added only when it is not already added,
        // and this instance is ignored; exceptions from the transaction are swallowed.
        val prev = manager.findFragmentByTag(tag)
        if (prev != null) {
            if (!prev.isAdded) {
                transaction.add(prev, tag).commitAllowingStateLoss()
            }
        } else {
            transaction.add(this, tag).commitAllowingStateLoss()
        }
    }
    return
}
