// Stand-in for the revenue (billing) SDK: the pay channels.
package com.yy.mobile.framework.revenuesdk.payapi;

public enum PayType {
    ALI_PAY, WECHAT_PAY
}
