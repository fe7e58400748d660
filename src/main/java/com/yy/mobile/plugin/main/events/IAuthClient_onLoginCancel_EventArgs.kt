package com.yy.mobile.plugin.main.events

/**
 * Posted when the user leaves the login page without logging in.
 */
class IAuthClient_onLoginCancel_EventArgs
