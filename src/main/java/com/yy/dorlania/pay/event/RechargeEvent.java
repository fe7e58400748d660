/*
 * Holds a recharge result: a success flag and message fixed at construction, plus an optional
 * PayConfig attached later.
 */
package com.yy.dorlania.pay.event;

import com.yy.dorlania.pay.impl.PayConfig;

public class RechargeEvent {

    private PayConfig payConfig;
    public final boolean success;
    public final String message;

    public RechargeEvent(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public PayConfig getPayConfig() {
        return payConfig;
    }

    /**
     * Returns this so the config can be attached in the same expression that constructs the event.
     */
    public RechargeEvent setPayConfig(PayConfig payConfig) {
        this.payConfig = payConfig;
        return this;
    }
}
