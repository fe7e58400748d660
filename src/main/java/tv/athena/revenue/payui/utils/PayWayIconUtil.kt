/*
 * Maps a payment type to its drawable resource for the list of pay ways.
 */
package tv.athena.revenue.payui.utils

import com.yy.mobile.framework.revenuesdk.payapi.PayType

import tv.athena.revenue.paybaseui.R

object PayWayIconUtil {
    /**
     * App and H5 variants of one provider share an icon, so WECHAT_PAY_H5 gets the same one as
     * WECHAT_PAY. Types not listed return 0, which Android never uses as a resource id.
     */
    fun getIconRes(type: PayType): Int {
        return when (type) {
            PayType.ALI_PAY, PayType.ALI_PAY_H5 -> R.drawable.v1
            PayType.WECHAT_PAY, PayType.WECHAT_PAY_H5 -> R.drawable.u1
            PayType.YY_COIN_PAY -> R.drawable.F1
            PayType.DXM_PAY, PayType.DXM_PAY_H5 -> R.drawable.m1
            PayType.DXM_PAY_KJ -> R.drawable.n1
            PayType.UNION_PAY -> R.drawable.t1
            PayType.QQ_PAY -> R.drawable.s1
            PayType.JD_PAY_H5 -> R.drawable.q1
            PayType.HELI_PAY_H5 -> R.drawable.p1
            PayType.DY_PAY, PayType.DY_PAY_H5 -> R.drawable.o1
            PayType.MOCK_TEST_PAY -> R.drawable.r1
            else -> {
                0
            }
        }
    }
}
