/*
 * Preference key names shared with the IPv6 switches; IPV6_AB_FLAG_KEY equals NetStackCheck's
 * stored key.
 */
package com.yy.mobile.dns

const val IPV6_MAIN_SWITCH_KEY = "yy_android_728_mainipv6"

const val IPV6_AB_FLAG_KEY = "IPV6_AB_FLAG"
