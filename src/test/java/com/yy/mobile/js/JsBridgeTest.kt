/*
 * Each test wraps an IProxyWebviewApi object in a NewYYJSInterface, registers the echo module and
 * calls invoke as a page would. The IProxyWebviewApi object records every script passed to
 * evaluateJavascript or loadUrl in scripts. Idling the main looper lets the bridge post its
 * callback script, after which exactly one script is expected. The second test then unpacks that
 * script to check the data survived escaping.
 */
package com.yy.mobile.js

import android.os.Looper
import android.webkit.ValueCallback
import com.google.gson.Gson
import com.yy.mobile.util.javascript.apiModule.IApiModule
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The JS bridge's error path (its answer path runs through the app's own modules in DataJsMethodsTest):
 * for a method the named module doesn't have, AndroidJSInterfaceV2.invoke returns "{}" and the page's
 * callback hears "not match". The web view is a recording stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class JsBridgeTest {
    private val scripts = mutableListOf<String>()
    private val interfaces = mutableListOf<String>()

    private val page = object : IProxyWebviewApi {
        override fun evaluateJavascript(jsUrl: String, resultCallback: ValueCallback<String>?) { scripts.add(jsUrl) }
        override fun addJavascriptInterface(any: Any, objName: String) { interfaces.add(objName) }
        override fun loadUrl(jsUrl: String) { scripts.add(jsUrl) }
        override fun removeJavascriptInterface(objName: String) { interfaces.remove(objName) }
        override fun checkIsFinish(): Boolean = false
    }

    /**
     * Handles only "echo": it calls back with the incoming JSON under "echo" and marks the call
     * supported. Any other action returns the JsInvokeResult untouched.
     */
    private val echo = object : IApiModule {
        override fun moduleName(): String = "bridgetest"
        override fun release() {}
        override fun invoke(action: String?, json: String?, callback: IApiModule.IJSCallback?) =
            IApiModule.JsInvokeResult().also {
                if (action == "echo") {
                    callback?.invokeCallback("{\"echo\":$json}")
                    it.invokeResult = "{\"code\":0}"
                    it.invokeSupport = true
                }
            }
    }

    @Test
    fun unknownMethodAnswersNotMatch() {
        val bridge = NewYYJSInterface(page)
        bridge.initialize { JsApiParam() }
        bridge.addApiModule(echo)

        // The action "nothing" leaves the result untouched, which is the case the bridge answers
        // with "{}" and the not-match script.
        val result = bridge.invoke("bridgetest", "nothing", "{}", "onNothing")
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("{}", result)
        assertTrue(scripts.single().contains("not match the callback method"))
    }

    @Test
    fun quotesInTheDataReachThePageIntact() {
        val bridge = NewYYJSInterface(page)
        bridge.initialize { JsApiParam() }
        bridge.addApiModule(echo)

        // The callback name carries the NewYYJSInterfaceAdapter.IDENTIFY prefix. The data holds an
        // apostrophe and escaped double quotes, both characters that can end a JS string literal
        // early.
        bridge.invoke("bridgetest", "echo", """{"name":"it's \"ok\""}""", "${NewYYJSInterfaceAdapter.IDENTIFY}onEcho")
        shadowOf(Looper.getMainLooper()).idle()

        // the page gets JSON.parse(<string literal>): the literal read back is the wrapped result
        val literal = scripts.single().substringAfter("JSON.parse(").substringBeforeLast("))}catch")
        // Gson undoes the literal's escaping. If the quotes were escaped wrongly, either this
        // decode or the JSONObject parse fails.
        val result = JSONObject(Gson().fromJson(literal, String::class.java))
        assertEquals("it's \"ok\"", result.getJSONObject("data").getJSONObject("echo").getString("name"))
    }
}
