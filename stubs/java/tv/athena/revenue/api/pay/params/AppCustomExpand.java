// Stand-in for the revenue (billing) SDK: the app's own fields of a pay request, for its client and its server.
package tv.athena.revenue.api.pay.params;

import java.util.Map;

public class AppCustomExpand {
    public Map<String, String> appClientExpand;
    public Map<String, String> appServerExpand;

    @Override
    public String toString() {
        return "AppCustomExpand{appClientExpand=" + appClientExpand + ", appServerExpand=" + appServerExpand + "}";
    }
}
