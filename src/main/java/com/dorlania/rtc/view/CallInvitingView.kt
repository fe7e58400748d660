/*
 * Shows an incoming call invitation in one of two layouts, auto or manual, each with an avatar and
 * agree and reject buttons. showCallingState hides the other layout, inflates the chosen one on
 * first use, then binds its buttons and loads the avatar. The agree and reject listeners sit in
 * fields and are looked up at click time, so they can be set before or after a layout is shown.
 */
package com.dorlania.rtc.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.yy.dorlania.R

class CallInvitingView : FrameLayout {

    private var avatarView: ImageView? = null
    private var rejectButton: View? = null
    private var agreeButton: View? = null

    private var agreeListener: OnClickListener? = null
    private var rejectListener: OnClickListener? = null

    private var autoCallingContainer: View? = null
    private var autoCallingTitle: TextView? = null
    private var manualCallingContainer: View? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1) : super(context, attrs, defStyleAttr)

    /**
     * bind buttons of the given container to this inviting view
     */
    private fun bindButtons(button: View?) {
        button ?: return
        button.visibility = View.VISIBLE
        // Repoints avatarView and both buttons at this container, so later loadAvatar and
        // setEnabled calls reach only the layout just shown.
        avatarView = button.findViewById(R.id.call_inviting_avatar)

        rejectButton = button.findViewById<View>(R.id.call_inviting_reject)?.apply {
            // Copies the current enabled state, because setEnabled only reaches buttons that were
            // already bound when it ran.
            isEnabled = this@CallInvitingView.isEnabled
            setOnClickListener { view -> rejectListener?.onClick(view) }
        }
        agreeButton = button.findViewById<View>(R.id.call_inviting_agree)?.apply {
            isEnabled = this@CallInvitingView.isEnabled
            setOnClickListener { view -> agreeListener?.onClick(view) }
        }
    }

    private fun loadAvatar(avatar: String?) {
        // A null avatar keeps whatever image the avatar view already shows.
        if(avatar == null) return
        avatarView?.let {
            Glide.with(it).load(avatar).into(it)
        }
    }

    /**
     * show the auto or manual calling layout and load the avatar
     */
    fun showCallingState(isAutoCall: Boolean, avatar: String?) {
        if (isAutoCall) {
            manualCallingContainer?.visibility = View.GONE

            // Inflated and added only once; later calls reuse it, so switching modes back and
            // forth keeps one child per mode.
            if (autoCallingContainer == null) {
                autoCallingContainer = LayoutInflater.from(context).inflate(R.layout.layout_call_inviting_auto, this, false).also { addView(it) }
                autoCallingTitle = autoCallingContainer?.findViewById(R.id.call_inviting_auto_title)
            }
            bindButtons(autoCallingContainer)
        } else {
            autoCallingContainer?.visibility = View.GONE

            if (manualCallingContainer == null) {
                manualCallingContainer = LayoutInflater.from(context).inflate(R.layout.layout_call_inviting_manual, this, false).also { addView(it) }
            }
            bindButtons(manualCallingContainer)
        }
        loadAvatar(avatar)
    }

    /**
     * set auto calling container title
     */
    fun setAutoCallingTitle(title: String) {
        // Does nothing until showCallingState has inflated the auto layout, so a title set before
        // that is dropped.
        autoCallingTitle ?: return
        autoCallingTitle!!.text = title
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        rejectButton?.isEnabled = enabled
        agreeButton?.isEnabled = enabled
    }

    fun setOnAgreeListener(listener: OnClickListener) {
        agreeListener = listener
    }

    fun setOnRejectListener(listener: OnClickListener) {
        rejectListener = listener
    }

}
