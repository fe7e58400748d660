/*
 * Full-screen dialog that asks the user to pick a login type. The first two buttons set the shared
 * companion loginType to TYPE_FIRST or TYPE_SECOND. The none button, a kick-off event and a cancel
 * all set TYPE_NONE and clear packageName. Every path ends in dismiss, which stops the kick-off
 * subscription, saves a first or second choice to CommonPref and posts the result event with
 * packageName. Showing the dialog and each button press also send a HiidoSDK report.
 */
package com.yy.dual.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.yy.dorlania.R
import com.yy.dorlania.event.DualLoginTypeDialogResultEvent
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.defs.obj.Property
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.plugin.main.events.IAuthClient_onKickOff_EventArgs
import com.yy.mobile.rxbus.RxBus
import com.yy.mobile.util.perf.CommonPref
import io.reactivex.disposables.Disposable

class DualLoginTypeDialog : DialogFragment() {

    companion object {

        const val TYPE_FIRST = 1
        const val TYPE_SECOND = 2
        const val TYPE_NONE = 3

        const val LOGIN_TYPE_SP_KEY = "LOGIN_TYPE_SP_KEY"

        /**
         * Kept in the companion, so every instance shares it and it outlives the dialog; only the
         * handlers below change it, and dismiss reads it back.
         */
        var loginType =
            TYPE_NONE
    }

    /**
     * Sent back in the result event. The none button, a kick-off and closing without a choice
     * clear it to empty.
     */
    private var packageName: String = "com.tencent.mm"

    private val clickListener = View.OnClickListener { view -> onButtonClick(view) }

    private var disposable: Disposable? = null

    private fun onButtonClick(view: View) {
        // An id other than the three buttons leaves loginType unchanged, but the report and the
        // dismiss still happen.
        when(view.id) {

            R.id.iv_login_type_first-> {
              loginType = TYPE_FIRST
            }
            R.id.iv_login_type_second -> {
                loginType = TYPE_SECOND

            }
            R.id.tv_login_type_none -> {
                //复刻登录类型为none
                loginType = TYPE_NONE
                packageName = ""
            }

        }
        val map = Property()
        // The type is reported as its number in text, for example "2" after the second button.
        map.putString("pup_butn_type", loginType.toString())
        HiidoSDK.instance().reportEvent(LoginUtil.getLoggedUid(), "60139935", "n2212", map)
        dismiss()
    }

    // 监听到踢下线事件，dialog被dismiss了，以none为结果返回
    @Suppress("UNUSED_PARAMETER")
    private fun handleKickOff(args: IAuthClient_onKickOff_EventArgs) {
        // The package name is cleared, so the result event carries the none result.
        loginType = TYPE_NONE
        packageName = ""
        dismiss()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Closed by back or an outside tap without a choice: returned as none, like a kick-off.
        loginType = TYPE_NONE
        packageName = ""
        dismiss()
    }

    override fun dismiss() {
        super.dismiss()
        // Disposing here stops further kick-off events from reaching handleKickOff once the dialog
        // is closing.
        disposable?.dispose()
        // Only an explicit first or second choice is stored, so TYPE_NONE leaves any earlier saved
        // value in place.
        if(loginType == TYPE_FIRST || loginType == TYPE_SECOND) {

            CommonPref.getInstance().putAndRegisterClear(LOGIN_TYPE_SP_KEY, loginType,LOGIN_TYPE_SP_KEY)

        }
        // Posted on every dismissal, whether it came from a button, a kick-off or a cancel.
        RxBus.getDefault().post(DualLoginTypeDialogResultEvent(packageName))
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireContext(), R.style.DualLoginDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_dual_login_type, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Makes the window fill the screen and lets it extend beyond the usual screen limits.
        dialog?.window?.let { window ->
            val params = window.attributes
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.MATCH_PARENT
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            window.attributes = params
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(R.id.iv_login_type_first).setOnClickListener(clickListener)
        view.findViewById<ImageView>(R.id.iv_login_type_second).setOnClickListener(clickListener)
        view.findViewById<TextView>(R.id.tv_login_type_none).setOnClickListener(clickListener)
        // The subscription is made per created view and is disposed in dismiss.
        disposable = RxBus.getDefault().toObservable(IAuthClient_onKickOff_EventArgs::class.java)
            .subscribe { handleKickOff(it) }

        // Reported each time the view is created, which is separate from the button report.
        HiidoSDK.instance().reportEvent(LoginUtil.getLoggedUid(), "60139934", "n2212")
    }

}
