/*
 * Extension helpers on Context, Activity and FragmentActivity that add or replace fragments, read
 * the app's own version name and code, and restart either the current activity or the whole
 * process. Both fragment helpers go through the private performTransaction, which begins a
 * transaction, applies the caller's block to it and commits it, so callers never handle the
 * transaction object. The version readers ask the package manager about the app's own package and
 * return an empty string or 0 when it cannot be found.
 */
package tv.athena.util.kotlin

import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.annotation.IdRes
import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

/**
 * 获取当前对象对应的TAG，即该类的[simpleName]
 */
fun <T : Any> T.simpleClassName() = this::class.simpleName ?: "TAG"

/**
 * No container id is given, so the fragment gets no place in the layout and can only be looked up
 * later by its tag.
 */
fun FragmentActivity.addFragment(fragment: Fragment, tag: String) {
    supportFragmentManager.performTransaction {
        add(fragment, tag)
    }
}

/**
 * 获取App的版本名称
 */
fun Context.getAppVersionName(): String {
    // Uses applicationContext, so the answer is the same whichever Context receiver calls it.
    return try {
        applicationContext
                .packageManager
                .getPackageInfo(applicationContext
                        .packageName, 0)
                ?.versionName ?: ""
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
        ""
    }
}

/**
 * 获取App的版本号
 */
fun Context.getAppVersionCode(): Int {
    return try {
        applicationContext
                .packageManager
                .getPackageInfo(applicationContext
                        .packageName, 0)
                ?.versionCode ?: 0
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
        // Zero is the fallback when the package is not found, so callers cannot tell a lookup
        // failure from a real code of 0.
        0
    }
}

/**
 * 替换对应ViewGroup中的FragmentView，上下文为当前 FragmentActivity
 * @param fragment 需要添加的 Fragment，用于替换掉 frameId 中现有的 Fragment
 * @param frameId 需要替换 Fragment 的 ViewGroup 的 id
 */
fun FragmentActivity.replaceFragment(fragment: Fragment, @IdRes frameId: Int) {
    supportFragmentManager.performTransaction {
        replace(frameId, fragment)
    }
}

/**
 * Inline, so the block runs in the caller's frame. commit() schedules the transaction rather than
 * running it at once, so the fragment is not attached when this returns.
 */
private inline fun FragmentManager.performTransaction(transaction: FragmentTransaction.() -> Unit) {
    val fragmentTransaction = beginTransaction()
    fragmentTransaction.apply(transaction)
    fragmentTransaction.commit()
}

/**
 * 重新启动当前Activity，并且允许使用携带对应的 [Intent.Flag]
 *
 * 需要确保该方法是在UI线程中使用
 *
 * @param intentBuilder [Intent]的构造器
 */
fun Activity.restartActivity(intentBuilder: Intent.() -> Unit = {
    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
}) {
    // The class comes from the runtime type of this, so a subclass restarts as that same subclass.
    val i = Intent(this, this::class.java)
    i.apply {
        // Extras from the launching intent are copied first and the builder runs after, so the
        // builder can override them. The default builder only adds CLEAR_TOP and NO_ANIMATION.
        intent.extras?.let(::putExtras)
        intentBuilder(this)
    }
    startActivity(i)
    // Finishing after startActivity removes the old instance from the back stack, leaving just the
    // new one.
    finish()
}

/**
 * 重新启动整个 App
 *
 * 需要确保该方法是在UI线程中使用
 */
@RequiresApi(Build.VERSION_CODES.M)
fun Activity.restartApp() {
    // 创建默认的启动 Activity 的 Intent
    val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
    // 添加标记，使得创建的 Activity 是该应用的新任务并重置启动 Activity
    launchIntent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK);
    // 获取能够启动上述 Intent 的 Pending Intent
    val restartIntent = PendingIntent.getActivity(
            this,
            666,
            launchIntent,
            PendingIntent.FLAG_CANCEL_CURRENT
    )
    // 获取用于查找 Alarm Manager 系统服务的 Key
    val alarmManagerKey = Context.ALARM_SERVICE
    // 使用上述 Key 获取 Alarm Service 系统服务
    val alarmService = getSystemService(alarmManagerKey) as AlarmManager
    // 设定精准的 [AlarmManager.RTC] 警报，到时启动上述 Pending Intent
    alarmService.setExact(AlarmManager.RTC, System.currentTimeMillis() + 100, restartIntent)
    // 结束 Activity
    finish()
    // 结束进程
    System.exit(0)
}
