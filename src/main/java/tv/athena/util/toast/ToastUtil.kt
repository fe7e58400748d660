package tv.athena.util.toast

import android.widget.Toast
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.taskexecutor.YYTaskExecutor

/**
 * Shows a short text toast on the main thread with the application context.
 */
object ToastUtil {

    @JvmStatic
    @JvmOverloads
    fun showToast(text: String?, duration: Int = Toast.LENGTH_SHORT) {
        val context = BasicConfig.getInstance().appContext ?: return
        YYTaskExecutor.postToMainThread { Toast.makeText(context, text, duration).show() }
    }
}
