package com.yy.mobile.share

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import com.yy.android.sniper.annotation.sneak.DartsRegister
import com.yy.android.sniper.api.darts.DartsTransfer
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.activity.YYActivityManager

/**
 * IShareApi over the system share sheet: the message's title, text and link go out as one text to the
 * app the user picks. The callback gets 0 once the sheet opens, 1 when nothing can take the share.
 */
@DartsRegister(dependent = IShareApi::class)
class ShareApiImpl : DartsTransfer(), IShareApi {

    override fun share(title: String?, desc: String?, imgUrl: String?, shareUrl: String?, shareType: String, callback: (Int, String) -> Unit) {
        val context = YYActivityManager.INSTANCE.currentActivity ?: BasicConfig.getInstance().appContext
        val text = listOfNotNull(title, desc, shareUrl).filter { it.isNotEmpty() }.joinToString("\n")
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, text)
        val chooser = Intent.createChooser(send, title)
        if (context !is Activity) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            context.startActivity(chooser)
            callback(0, shareType)
        } catch (e: ActivityNotFoundException) {
            callback(1, e.toString())
        }
    }
}
