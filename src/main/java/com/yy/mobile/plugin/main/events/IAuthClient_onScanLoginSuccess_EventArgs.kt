/*
 * Declares no properties, so its empty primary constructor is its whole body.
 */
package com.yy.mobile.plugin.main.events

class IAuthClient_onScanLoginSuccess_EventArgs()
