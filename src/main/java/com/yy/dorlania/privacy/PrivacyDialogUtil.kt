/*
 * Builds the list of policy documents for the privacy dialog, turns their titles inside the
 * dialog's content text into links, and opens a chosen policy. createPolicyList supplies
 * PolicyInfo entries whose title, bundled asset path and remote URL drive the rest. linkPolicies
 * attaches one span per title match, and each span's click goes through openPolicy, which checks
 * isNetworkAvailable at click time to pick the remote or bundled copy.
 */
package com.yy.dorlania.privacy

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.yy.dorlania.R
import com.yy.mobile.env.EnvUriSetting
import com.yy.mobile.util.AppMetaDataUtil
import com.yy.mobile.util.BaseNetworkUtils
import com.yy.mobile.util.log.MLog

object PrivacyDialogUtil {
    const val TAG = "PrivacyDialogUtil"
    /**
     * Returns a new list on each call, in a fixed order: user agreement, privacy policy,
     * third-party sharing list. Each title must appear exactly as written in the tvContent text,
     * or linkPolicies links nothing for it.
     */
    fun createPolicyList(): ArrayList<PolicyInfo> {
        val list: ArrayList<PolicyInfo> = arrayListOf()
        val userPolicy = PolicyInfo("《用户服务协议》", "file:///android_asset/web/docUser.html", declareUrl)
        list.add(userPolicy)
        val privacyPolicy = PolicyInfo("《隐私权保护政策》", "file:///android_asset/web/docPrivacy.html", privacyUrl)
        list.add(privacyPolicy)
        val thirdPartyPolicy = PolicyInfo("《第三方信息共享清单》", "file:///android_asset/web/sharelist.html", thirdPartyListUrl)
        list.add(thirdPartyPolicy)
        return list
    }

    /**
     * Each span captures its own PolicyInfo, so a click opens the policy whose title it covers.
     */
    private fun createSpan(info: PolicyInfo, privacyDialog: Activity): ClickableSpan {
        return object : ClickableSpan() {
            override fun onClick(widget: View) {
                openPolicy(info, privacyDialog)
            }

            /**
             * Draws the linked title in privacy_link_color with no underline.
             */
            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(privacyDialog, R.color.privacy_link_color)
                ds.isUnderlineText = false
            }
        }
    }

    // Online: opens the remote policy page in the system browser; offline: shows the bundled copy in WebViewActivity.
    private fun openPolicy(info: PolicyInfo, activity: Activity) {
        if (!isNetworkAvailable(activity)) {
            MLog.logInfo(TAG, "no network start webAct")
            openPolicyInBrowser(info, activity)
        } else {
            val remoteUrl = info.remoteUrl
            // The channel ID is added after '#' as a URL fragment, so the browser receives the
            // remote URL, then '#', then the channel ID.
            val channel = AppMetaDataUtil.getChannelID(activity)
            val uri = Uri.parse("$remoteUrl#$channel")
            val uriString = uri.toString()
            WebViewActivity.startDefaultBrowser(activity, uriString)
        }
    }

    private fun openPolicyInBrowser(info: PolicyInfo, activity: Activity) {
        WebViewActivity.startWebViewActivity(activity, info.localUrl)
    }

    /**
     * Lazy, so the test-environment check runs once, on first access, and the chosen host then
     * stays fixed for the rest of the process.
     */
    private val declareUrl by lazy {
        if (EnvUriSetting.getUriSetting().isTestEnv()) {
            "https://webtest.example/my_docs/userdoc.html"
        } else {
            "https://web.example/my_docs/userdoc.html"
        }
    }
    private val privacyUrl by lazy {
        if (EnvUriSetting.getUriSetting().isTestEnv()) {
            "https://webtest.example/my_docs/policy.html"
        } else {
            "https://web.example/my_docs/policy.html"
        }
    }
    private val thirdPartyListUrl by lazy {
        if (EnvUriSetting.getUriSetting().isTestEnv()) {
            "https://webtest.example/my_docs/sharelist.html"
        } else {
            "https://web.example/my_docs/sharelist.html"
        }
    }

    // Turns every occurrence of each policy title in the content text into a clickable link.
    public fun linkPolicies(policyList: ArrayList<PolicyInfo>, root: View, privacyDialog: Activity) {
        val clickToShare = root.findViewById<View>(R.id.tvContent) as TextView
        // LinkMovementMethod is needed for ClickableSpan clicks to fire, and the transparent
        // highlight hides the tint shown while a link is pressed.
        clickToShare.setMovementMethod(LinkMovementMethod.getInstance())
        clickToShare.setHighlightColor(ContextCompat.getColor(clickToShare.getContext(), android.R.color.transparent))
        // The builder holds the same characters as the view's text, so offsets found with
        // getText() are valid span positions in the builder.
        val builder = SpannableStringBuilder()
        builder.append(clickToShare.getText())
        val textLength = clickToShare.getText().length
        for (policy in policyList) {
            val titleLength = policy.title.length
            var start = 0
            // Each search resumes just past the previous match, so matches do not overlap. E.g.
            // text length 20, title length 8, match at 3: the span covers 3 to 11, start becomes
            // 11, and 11 + 8 = 19 ≤ 20 lets the search continue until indexOf returns -1.
            while (start + titleLength <= textLength) {
                val index = clickToShare.getText().indexOf(policy.title, start)
                if (index == -1) {
                    break
                } else {
                    val span = createSpan(policy, privacyDialog)
                    start = index + titleLength
                    builder.setSpan(span, index, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }
        clickToShare.setText(builder)
    }

    /**
     * Returns false for a null context or no active network. Otherwise it returns true if the
     * network is connected, or both available and connecting. The suppression covers the
     * deprecated NetworkInfo API.
     */
    @Suppress("DEPRECATION")
    public fun isNetworkAvailable(context: Context?): Boolean {
        var networkAvailable: Boolean = false
        val cm = context ?: return false
        val networkInfo = BaseNetworkUtils.getActiveNetworkInfo(cm)
        if (networkInfo != null && (networkInfo.isConnected || networkInfo.isAvailable && networkInfo.isConnectedOrConnecting)) {
            networkAvailable = true
        }
        if (networkAvailable) {
            return true
        } else {
            // Logs the network type and its three flags, so the log shows why a click took the
            // offline path.
            val sb: StringBuilder = StringBuilder()
            val info: String = if (networkInfo != null) {
                sb.append("network type = ").append(networkInfo.type).append(", ")
                        .append(if (networkInfo.isAvailable) "available" else "inavailable").append(", ")
                        .append(if (networkInfo.isConnected) "" else "not").append(" connected, ")
                        .append(if (networkInfo.isConnectedOrConnecting) "" else "not").append(" isConnectedOrConnecting")
                        .toString()
            } else {
                "no active network"
            }
            MLog.logInfo(TAG, "isNetworkAvailable network info  $info")
            return false
        }
    }

}
