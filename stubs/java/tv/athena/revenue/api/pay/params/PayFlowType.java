// Stand-in for the revenue (billing) SDK: the flow a pay runs in (the wallet's, or a web page's).
package tv.athena.revenue.api.pay.params;

public enum PayFlowType {
    WALLET_PAY_FLOW, WEB_PAY_FLOW
}
