/*
 * Plain data holder for a version-2 push app registration request: app ID, account, app version,
 * and a ticket with its type, all in public fields; toString lists each field.
 */
package com.yy.pushsvc.msg;

/**
 *
 * 注册推送 v2 请求
 */
public class RegPushAppV2Req {
    public int mAppID;
    public String mAccount;
    public String mAppVer;
    public String mAppTicket;
    public int mAppTicketType;

    @Override
    public String toString() {
        return "RegPushAppV2Req{" +
                ", mAppID=" + mAppID +
                ", mAccount=" + mAccount +
                ", mAppVer=" + mAppVer +
                ", mAppTicket=" + mAppTicket +
                ", mAppTicketType=" + mAppTicketType +
                '}';
    }
}
