/*
 * Contract for reporting payment UI events by name, with or without a value.
 */
package com.yy.mobile.framework.revenuesdk.statistics.hiido.uievent;

public interface IPayUIEventStatisticApi {

    void reportEvent(String eventName);

    void reportEventWithValue(String eventName, String value);
}
