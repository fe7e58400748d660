/*
 * Lists the audit states, each tied to its integer code.
 */
package com.duowan.basesdk.userapi.data

/**
 * 审核状态：0待审核，1审核中, 2审核通过，3审核未通过
 */
enum class AuditState(val v: Int) {
    PendingReview(0),
    UnderReview(1),
    Approved(2),
    Rejected(3),
    NONE(-1);

    companion object{
        /**
         * An unknown code such as 7 resolves to NONE instead of throwing.
         */
        @JvmStatic
        operator fun invoke(type: Int) : AuditState = values().find { it.v == type } ?: NONE
    }
}
