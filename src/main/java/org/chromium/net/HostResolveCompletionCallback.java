/*
 * Abstract host lookup callback that carries an arbitrary context object; subclasses receive
 * either the resolved address list through onSucces or an integer error code through onError.
 */
package org.chromium.net;

import java.net.InetAddress;
import java.util.List;

//HostResolveCompletionCallback 域名解析回调
public abstract class HostResolveCompletionCallback {

    // 透传 HostResolveCompletionCallback 数据
    public Object mContext = null;

    public Object getContext() {
        return mContext;
    }

    public void setContext(Object obj) {
        mContext = obj;
    }

    public HostResolveCompletionCallback(Object context) {
        mContext = context;
    }

    abstract public void onSucces(List<InetAddress> address);

    abstract public void onError(int errorCode);
}
