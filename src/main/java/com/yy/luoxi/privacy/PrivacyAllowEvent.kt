/*
 * Event with one Boolean; AllowPrivacySchedulerBase runs its task on the first one posted.
 */
package com.yy.luoxi.privacy

class PrivacyAllowEvent(val mPrivacyAllow: Boolean)
