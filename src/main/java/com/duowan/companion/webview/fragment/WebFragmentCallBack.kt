/*
 * Callback interface whose single method, onBack, has an empty default body.
 */
package com.duowan.companion.webview.fragment

interface WebFragmentCallBack {

    fun onBack(){

    }
}
