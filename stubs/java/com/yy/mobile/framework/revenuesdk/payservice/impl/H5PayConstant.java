// Stand-in for the revenue (billing) SDK: which pay types sign an order through a web page first (the Dxm ones).
package com.yy.mobile.framework.revenuesdk.payservice.impl;

import com.yy.mobile.framework.revenuesdk.payapi.PayType;

public final class H5PayConstant {
    private H5PayConstant() {
    }

    public static boolean isDxmPayType(PayType payType) {
        return payType != null && payType.name().startsWith("DXM");
    }
}
