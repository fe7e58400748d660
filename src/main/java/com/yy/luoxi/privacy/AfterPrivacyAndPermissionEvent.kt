/*
 * Plain event object carrying one read-only Boolean flag, mAfterPrivacyAndPermission, as payload.
 */
package com.yy.luoxi.privacy

class AfterPrivacyAndPermissionEvent(val mAfterPrivacyAndPermission: Boolean)
