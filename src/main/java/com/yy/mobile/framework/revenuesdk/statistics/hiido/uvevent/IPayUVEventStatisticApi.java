/*
 * Contract for reporting one payment event with amount, order id and monilevel fields.
 */
package com.yy.mobile.framework.revenuesdk.statistics.hiido.uvevent;

public interface IPayUVEventStatisticApi {

    void reportEvent(String eventid, String amount, String orderid,String monilevel);
}
