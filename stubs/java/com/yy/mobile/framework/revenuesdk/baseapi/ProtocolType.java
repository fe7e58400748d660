// Stand-in for the revenue (billing) SDK: the transport the SDK talks to its server with.
package com.yy.mobile.framework.revenuesdk.baseapi;

public enum ProtocolType {
    HTTP
}
