/*
 * Shows two messages in a row through SingleToastUtil, idling the main looper after each one, and
 * checks that the latest toast's text view holds the newest message.
 */
package com.yy.mobile.toast

import android.os.Looper
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** showText shows each new message, the second one as well as the first. */
@RunWith(RobolectricTestRunner::class)
class SingleToastUtilTest {

    @Test
    fun aSecondMessageIsShownToo() {
        val app = RuntimeEnvironment.getApplication()
        // Reads the text of the view with id v inside the latest toast's custom view; view!! fails
        // if the toast has none.
        fun latestText() = ShadowToast.getLatestToast().view!!.findViewById<TextView>(com.duowan.companion.base.R.id.v).text.toString()

        SingleToastUtil.showText(app, "Saved")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Saved", latestText())

        SingleToastUtil.showText(app, "Sent")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Sent", latestText())
    }
}
