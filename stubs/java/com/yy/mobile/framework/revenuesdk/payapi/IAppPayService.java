// Stand-in for the revenue (billing) SDK: the pay service of one (appId, useChannel), as the pay UI kit uses it.
package com.yy.mobile.framework.revenuesdk.payapi;

public interface IAppPayService {
    void addPayListener(IAppPayServiceListener listener);

    void removePayListener(IAppPayServiceListener listener);
}
