// Stand-in for the revenue (billing) SDK: how the pay server is asked to charge.
package com.yy.mobile.framework.revenuesdk.payapi;

public enum PayServerChargeScene {
    QUICK
}
