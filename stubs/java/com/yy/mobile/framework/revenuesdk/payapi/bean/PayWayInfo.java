// Stand-in for the revenue (billing) SDK: a pay way the server offers.
package com.yy.mobile.framework.revenuesdk.payapi.bean;

public class PayWayInfo {
}
