/*
 * Plain event object carrying one read-only Boolean flag, afterOaid, as payload.
 */
package com.yy.luoxi.privacy

class AfterOaidEvent(val afterOaid: Boolean)
