/*
 * Bound service whose binder returns the service instance itself to a local client;
 * FileTransferProcess starts it through ServiceForegroundHelper.
 */
package tv.athena.filetransfer.impl.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder

class ForegroundAssistService : Service() {

    override fun onBind(intent: Intent): IBinder? {
        return LocalBinder()
    }

    inner class LocalBinder : Binder() {
        /**
         * 获取当前Service
         *
         * @return ForegroundAssistService
         */
        fun getService(): ForegroundAssistService {
            return this@ForegroundAssistService
        }
    }
}
