package com.yy.mobile.plugin.main.events

/**
 * Posted once a logout has cleared the session.
 */
class IAuthClient_onLogout_EventArgs
