// Stand-in for the revenue (billing) SDK: the party a pay failure came from (Alipay, WeChat, other).
package com.yy.mobile.framework.revenuesdk.baseapi;

public enum PayErrorSource {
    ZhiFuBao, WeiXin, Other
}
