/*
 * Posts a single app-local notification built from a LocalPushEntity. requestLocalPush is the
 * entry point: on API 33+ it asks for the notification permission through the foreground activity
 * and posts only once that is granted; otherwise it posts directly. showNotification creates the
 * channel if it is missing and builds a tap intent that opens the scheme launch activity with the
 * entity's URI. It then replaces any previous local push under the fixed NOTIFICATION_ID.
 */
package com.yy.mobile.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import com.yanzhenjie.permission.AndPermission
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.toast.SingleToastUtil
import com.yy.mobile.util.activity.YYActivityManager
import com.yy.mobile.util.log.MLog

object LocalPushManager {

    const val logTag = "LocalPushManager"

    const val NOTIFICATION_ID = 100

    // Android 13 及以上需先申请通知权限
    fun requestLocalPush(entity: LocalPushEntity): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val activity = YYActivityManager.INSTANCE.currentActivity
                ?: YYActivityManager.INSTANCE.mainActivity
            // Without a current or main activity, the request is dropped and nothing is shown.
            if (activity != null) {
                AndPermission.with(activity)
                    .runtime()
                    .permission("android.permission.POST_NOTIFICATIONS")
                    .onGranted {
                        showNotification(entity)
                    }
                    .onDenied {
                        SingleToastUtil.showDefaultToast("请授予通知权限")
                    }
                    .start()
            }
        } else {
            showNotification(entity)
        }
        // Returns the same fixed ID in every case: when the notification was posted, while it
        // still waits on the permission result, or when it was skipped because no activity was
        // available.
        return NOTIFICATION_ID
    }

    private fun showNotification(entity: LocalPushEntity) {
        val context = BasicConfig.getInstance().appContext
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel_id = "local_push_id"
        // The channel is created only once and later calls reuse it, so changing its name or
        // importance here does not affect a channel that already exists.
        if (notificationManager.getNotificationChannel(channel_id) == null) {
            val channel = NotificationChannel(
                channel_id,
                "local_push",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            channel.setShowBadge(true)
            channel.setDescription("local_push")
            notificationManager.createNotificationChannel(channel)
        } else {
            MLog.logInfo(logTag, "existChannel = true")
        }

        val uri = entity.uri
        var intent = Intent(Intent.ACTION_VIEW)
        intent.setClassName(context.packageName, "com.yy.dorlania.scheme.SchemeLaunchActivity");
        uri?.let {
            intent.setData(Uri.parse(uri))
        }
        // FLAG_IMMUTABLE is required for apps targeting API 31+, and FLAG_UPDATE_CURRENT updates
        // an existing matching PendingIntent with request code 1 instead of creating another.
        var contentIntent = PendingIntent.getActivity(
            context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT or
                    PendingIntent.FLAG_IMMUTABLE
        )

        val builder = NotificationCompat.Builder(context, channel_id)
            .setContentTitle(entity.title)
            .setContentText(entity.content)
            .setWhen(System.currentTimeMillis())
            .setSmallIcon(getSmallIconResId(BasicConfig.getInstance().appContext))
            .setAutoCancel(true)
            .setChannelId(channel_id)
            .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
            .setContentIntent(contentIntent)
            .setTicker(entity.content)

        val notification = builder.build()

        // Cancelling first and reusing the same ID keeps at most one local push visible, so each
        // new push replaces the previous one.
        notificationManager.cancel(NOTIFICATION_ID)
        notificationManager.notify(NOTIFICATION_ID, notification)
    }

    private fun getSmallIconResId(context: Context): Int {
        val info = context.packageManager.getPackageInfo(context.packageName, 1)
        return info.applicationInfo!!.icon
    }
}
