package com.yy.dorlania.privacy

/**
 * A policy linked from the privacy dialog: its title as the dialog text names it, the bundled
 * page shown offline and the page on the web.
 */
data class PolicyInfo(val title: String, val localUrl: String, val remoteUrl: String)
