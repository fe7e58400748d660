/*
 * Opens and closes a mobile data channel through NetworkHelper, checks whether the app may write
 * system settings, and broadcasts channel status changes. The constructor passes the application
 * context to NetworkHelper.init, so NetworkHelper is set up before the open or close calls are
 * made. The only state is the last broadcast status. Broadcasts go out only when that status
 * flips, and they carry the current network id.
 */
package com.yy.fastnet.persist.cellular

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import com.yy.fastnet.netstack.EnvVar
import java.util.concurrent.atomic.AtomicBoolean
import tv.athena.klog.api.KLog

class CellularChannelHelper {

    companion object {
        private const val TAG = "FastNet-CellularChannelHelper"

        private const val CELLULAR_BROADCAST_ACTION = "_cellularChannelStatus"
    }

    /**
     * Holds the last status that was broadcast. It starts at false, so a first notify(false) sends
     * nothing.
     */
    private val currentChannelStatus = AtomicBoolean(false)

    init {
        // If there is no application context yet, NetworkHelper.init is skipped.
        EnvVar.applicationContext?.let {
            NetworkHelper.init(it)
        }

    }


    /**
     * 打开 CELLULAR
     */
    fun openCellularChannel(callBack: NetworkHelper.AvailableNetworkCallback) {
        NetworkHelper.openMobileNetwork(callBack)

    }

    /**
     * 关闭 CELLULAR
     */
    fun closeCellularChannel() {
        NetworkHelper.closeMobileNetwork()
    }

    fun hasCanWriteSystemPermission(): Boolean {
        if (EnvVar.applicationContext == null) {
            KLog.debug(TAG, "context is null, do not open cellular")
            return false
        }
        // Reports whether the app holds the system-settings write grant.
        val canWrite = Settings.System.canWrite(EnvVar.applicationContext)

        return canWrite
    }

    /**
     * 状态变化时，广播蜂窝 Channel 的开关状态和 networkId
     */
    fun notifyCellularChannelStatus(cellularChannelStatus: Boolean) {
        //当前状态不一致时再通过
        if (currentChannelStatus.compareAndSet(!cellularChannelStatus, cellularChannelStatus)) {
            // The compare-and-set succeeds only when the stored value is the opposite one. So the
            // calls true, true, false broadcast twice. The stored status still flips when the
            // context is null.
            KLog.debug(TAG, "notifyCellularChannelStatus Status=$cellularChannelStatus")
            //广播蜂窝 Channel 状态
            EnvVar.applicationContext?.let { context ->
                val intent = Intent()
                val bundle = Bundle()
                // Receivers must listen for this package name plus the fixed suffix.
                intent.action = context.packageName + CELLULAR_BROADCAST_ACTION
                bundle.putBoolean("cellularSwitch", cellularChannelStatus)
                bundle.putLong("networkId", NetworkHelper.networkToNetId())
                intent.putExtras(bundle) //Intent可以存放Bundle
                context.sendBroadcast(intent)
            }
        }
    }


}
