// Stand-in for the GSLB HTTP-DNS SDK's statistics: the callback the app registers.
package com.yy.gslbsdk.statistic;

import java.util.Map;

public class StatisticMgr {
    public interface IGslbStatistic {
        void a(Map map);
    }
}
