/*
 * Holds a uid, a ticket type and a ticket string, all set by the constructor and left in public
 * fields; toString prints all three.
 */
package com.yy.pushsvc.msg;

public class TicketInfo {
    public String uid;
    public int tickType;
    public String appTicket;

    public TicketInfo(String uid, int tickType, String appTicket) {
        this.uid = uid;
        this.tickType = tickType;
        this.appTicket = appTicket;
    }

    @Override
    public String toString() {
        return "TicketInfo{" +
                "uid=" + uid +
                ", tickType=" + tickType +
                ", appTicket='" + appTicket +
                '}';
    }
}
