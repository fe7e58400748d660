/*
 * Builds the update service URLs by joining a scheme, a chosen host and an appId path.
 * buildBaseUrl reads UpdateManager on every call, so changes to its flags, host or code apply to
 * the next URL built. resolveHost repeats the same host choice without a scheme, except that it
 * looks up the package name of the given context rather than UpdateManager.appContext.
 */
package com.duowan.appupdatelib.utils

import android.content.Context
import android.text.TextUtils
import com.duowan.appupdatelib.UpdateManager

/**
 * Host choice goes in a fixed order: test environment first, then the host set on UpdateManager, then a region code containing "cn",
 * then the international host.
 */
object UriProvider {
    /**
     * Maps a package name to its host and is consulted only on the region branch; a package not
     * listed falls back to the shared default host.
     */
    private val packageHosts:Map<String, String> = mapOf(
        "com.duowan.mobile" to "mobile-up.update-host.example",
        "com.baidu.baizhan.client" to "client-up.update-host.example",
        "com.bdgame.assist" to "assistant-up.update-host.example",
        "com.yy.dreamer" to "play-up.update-host.example",
        "com.yy.yomi" to "social-up.update-host.example",
        "com.yy.android.udbsec" to "secure-up.update-host.example",
        "com.yy.mshowpro" to "show-up.update-host.example",
        "com.example.appupdatehelper" to "up.update-host.example",
        "com.yy.yyvoicetool" to "voice-up.update-host.example"
    )

    private fun buildBaseUrl():String{
        // isUseFlag picks https over http.
        val scheme = if (UpdateManager.isUseFlag) "https://" else "http://"
        if(UpdateManager.isTestEnv){
            return scheme +"test-up.update-host.example"
        }
        // TextUtils.isEmpty treats both null and empty as unset, so either falls through to the
        // region check.
        if(!TextUtils.isEmpty(UpdateManager.host)){
            return scheme + UpdateManager.host
        }
        // A case-sensitive substring test: codes such as cn or zh_cn match, but CN does not.
        if(UpdateManager.code.contains("cn")){
            return scheme+(packageHosts[UpdateManager.appContext.packageName]?:"up.update-host.example")
        }
        return scheme+"iup.update-host.example"
    }

    fun check4updateUrl(appId:String):String{
        // For appId 42 the path after the host is /api/check/42/check4update. The other builders
        // differ only in the last segment, or in the api/result prefix for reporting.
        return "${buildBaseUrl()}/api/check/$appId/check4update"
    }

    fun checkMarketPopupUrl(appId:String):String{
        return "${buildBaseUrl()}/api/check/$appId/checkMarketPopup"
    }

    fun forcedUpdateUrl(appId:String):String{
        return "${buildBaseUrl()}/api/check/$appId/forcedUpdateCheck"
    }

    fun reportResultUrl(appId:String):String{
        return "${buildBaseUrl()}/api/result/$appId/report"
    }

    fun resolveHost(context: Context): String? {
        if (UpdateManager.isTestEnv){
            return "test-up.update-host.example"
        }
        if(!TextUtils.isEmpty(UpdateManager.host)){
            return UpdateManager.host
        }
        if(UpdateManager.code.contains("cn")){
            return packageHosts[context.packageName] ?: "up.update-host.example"
        }
        return "iup.update-host.example"
    }
}
