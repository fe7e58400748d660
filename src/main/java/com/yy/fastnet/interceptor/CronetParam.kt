/*
 * Carries a single request option saying whether redirects should be followed.
 */
package com.yy.fastnet.interceptor

data class CronetParam(val followRedirects: Boolean)
