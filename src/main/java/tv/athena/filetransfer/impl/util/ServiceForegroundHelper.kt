/*
 * Helps a Service run in the foreground. AssistServiceConnection puts a ForegroundAssistService
 * and the target service into the foreground with one shared notification and id. It then takes
 * the assist service back out of the foreground, removing its notification, and unbinds it. The
 * notification opens FileTransferProcess, and a failure while building it yields null. The only
 * state is the target service and the current assist connection, which clears itself after
 * unbinding. startAssistService only builds a notification, and stopForeground removes the target
 * service's foreground state along with its notification.
 */
package tv.athena.filetransfer.impl.util

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.Process
import tv.athena.filetransfer.impl.service.FileTransferProcess
import tv.athena.filetransfer.impl.service.ForegroundAssistService
import tv.athena.klog.api.KLog

/**
 * 应用于app前台服务化,协助[ForegroundAssistService]进行前后台进程切换,确保fgs的通知不显示。
 *
 * @param [targetService] 需要前台进程化的service
 */
class ServiceForegroundHelper(targetService: Service) {
    companion object {
        private const val tag = "ServiceForegroundHelper"
        /**
         * The process id serves as the notification id, so both services post under the same id.
         */
        private val processId  = Process.myPid()
    }
    private var service: Service? = targetService
    private var assistConnection:AssistServiceConnection? = null

    /**
     * 创建[ForegroundAssistService]的fgs通知
     *
     * @param [iconId] fgs通知的icon
     * @return [Notification?]
     */
    private fun createNotification(iconId: Int): Notification? {
        return try{
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls, and
            // FLAG_IMMUTABLE keeps receivers from altering it.
            val activity = PendingIntent.getActivity(
                service,
                0,
                Intent(service, FileTransferProcess::class.java),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )

            Notification.Builder(service)
                .setSmallIcon(iconId)
                .setContentIntent(activity)
                .build()
        }catch (e:Exception){
            null
        }
    }

    /**
     * 只创建fgs通知，不绑定辅助service
     *
     * @param [assistServiceCls] 辅助service，未使用
     */
    fun startAssistService(assistServiceCls: Class<out ForegroundAssistService>?) {
        createNotification(0)
    }


    /**
     * 关闭前台服务
     *
     */
    fun stopForeground(){
        service?.stopForeground(true)
    }


    /**
     *  绑定辅助service后，借其通知启动前台服务，再解除绑定
     */
    inner class AssistServiceConnection : ServiceConnection {
        /**
         * Order: both services enter the foreground, then only the assist service leaves it, then
         * the connection is unbound and dropped.
         */
        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            KLog.i(tag, "onServiceConnected")
            val assistService = (binder as ForegroundAssistService.LocalBinder).getService()

            val notification = createNotification(10211211)
            if (notification != null) {
                assistService?.startForeground(processId, notification)
                service?.startForeground(processId, notification)
            }
            // Runs even when no notification was built, so the assist service never stays in the
            // foreground after this callback.
            assistService?.stopForeground(true)
            service?.unbindService(assistConnection)
            assistConnection = null
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            KLog.w(tag, "onServiceDisconnected")
        }
    }
}
