/*
 * Shows in-call controls for speaker, camera, mic, flip camera, minimize and hang up, and passes
 * their clicks to listener. The constructor inflates the layout and wires flip and minimize;
 * bindStatus wires the other buttons against the LiveData flags in the given status. Each toggle
 * click reads the current flag, treating null as true, reports a statistics event with the negated
 * value and tells the listener. The flag is not changed here, so a button's look and text update
 * only when the observed LiveData changes.
 */
package com.dorlania.rtc.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.dorlania.thunder.IBeautyThunderDelegate
import com.yy.dorlania.R
import com.yy.hiidostatis.defs.obj.Property
import com.yy.luoxi.framework.service.CoreFactory
import com.yy.luoxi.framework.service.cores.IBaseHiidoStatisticCore

class CallingOperateView : FrameLayout {
    interface CallingOperateListener {
        /**
         * The default body makes hang-up optional for implementers; every other callback must be
         * implemented.
         */
        fun onHangUp(){}

        fun onMicToggled(enable: Boolean)
        fun onMinimize()

        fun onCameraToggled(enable: Boolean)
        fun onFlipCamera()

        fun onSpeakerToggled(enable: Boolean)
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = -1) : super(context, attrs, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.layout_calling_operate, this, true)
        micStatusText = findViewById(R.id.calling_operate_mic_stat)
        speakerStatusText = findViewById(R.id.calling_operate_speaker_stat)
        cameraStatusText = findViewById(R.id.calling_operate_camera_stat)


        findViewById<View>(R.id.calling_operate_flip_camera).setOnClickListener {
            listener?.onFlipCamera()
        }

        findViewById<View>(R.id.calling_operate_minimize).setOnClickListener {
            listener?.onMinimize()
        }
    }

    private val micStatusText: TextView
    private val speakerStatusText: TextView
    private val cameraStatusText: TextView

    /**
     * bind the operate buttons to the call status and report their clicks
     */
    fun bindStatus(owner: LifecycleOwner, status: IBeautyThunderDelegate.BeautyThunderStatus) {
        // Each call replaces the click listeners but adds new LiveData observers, so calling it
        // again leaves the earlier observers active alongside the new ones until their owner is
        // destroyed.
        findViewById<View>(R.id.calling_operate_speaker).setOnClickListener {
            val enable = status.enableLoudSpeakerLive.value ?: true
            // Example: a null flag counts as enabled, so nextStatus is false and butn_ste is
            // reported as "0".
            val nextStatus = !enable

            val hiidoCore = CoreFactory.getService(IBaseHiidoStatisticCore::class.java)
            // click_type tells the buttons apart within the shared event: 1 on the mic button, 2
            // on speaker, 3 on camera, 4 on hang up.
            hiidoCore.reportEvent("60140762",
                    Property().apply {
                        putString("click_type", "2")
                        putString("butn_ste", if (nextStatus) "1" else "0")
                    }
            )
            listener?.onSpeakerToggled(nextStatus)
        }
        // Selected state is the inverse of the flag: with the speaker on the button is unselected
        // and the "on" text is shown.
        status.enableLoudSpeakerLive.observe(owner, Observer { loudSpeaker ->
            findViewById<View>(R.id.calling_operate_speaker).isSelected = !loudSpeaker
            speakerStatusText.text = if (loudSpeaker) "扬声器已开" else "扬声器已关"
        })

        findViewById<View>(R.id.calling_operate_camera).setOnClickListener {
            val enable = status.enableVideoLive.value ?: true
            val nextStatus = !enable

            val hiidoCore = CoreFactory.getService(IBaseHiidoStatisticCore::class.java)
            hiidoCore.reportEvent("60140762",
                    Property().apply {
                        putString("click_type", "3")
                        putString("butn_ste", if (nextStatus) "1" else "0")
                    }
            )
            listener?.onMicToggled(nextStatus)
        }
        status.enableVideoLive.observe(owner, Observer { enable ->
            findViewById<View>(R.id.calling_operate_camera).isSelected = !enable
            cameraStatusText.text = if (enable) "摄像头已开" else "摄像头已关"
        })

        findViewById<View>(R.id.calling_operate_mic).setOnClickListener {
            val enable = status.enableAudioLive.value ?: true
            val nextStatus = !enable

            val hiidoCore = CoreFactory.getService(IBaseHiidoStatisticCore::class.java)
            hiidoCore.reportEvent("60140762",
                    Property().apply {
                        putString("click_type", "1")
                        putString("butn_ste", if (nextStatus) "1" else "0")
                    }
            )
            listener?.onCameraToggled(nextStatus)
        }
        status.enableAudioLive.observe(owner, Observer { enable ->
            findViewById<View>(R.id.calling_operate_mic).isSelected = !enable
            micStatusText.text = if (enable) "麦克风已开" else "麦克风已关"
        })

        findViewById<View>(R.id.calling_operate_hang_up).setOnClickListener {
            // Hang-up reports butn_ste from cameraFrontLive rather than a toggled flag: a front
            // camera or null gives "0", otherwise "1".
            val enable = status.cameraFrontLive.value ?: true
            val hiidoCore = CoreFactory.getService(IBaseHiidoStatisticCore::class.java)
            hiidoCore.reportEvent("60140762",
                    Property().apply {
                        putString("click_type", "4")
                        putString("butn_ste", if (enable) "0" else "1")
                    }
            )
            listener?.onHangUp()
        }
    }

    /**
     * When null, button callbacks are dropped, though toggle and hang-up clicks still report their
     * statistics events.
     */
    var listener: CallingOperateListener? = null
}
