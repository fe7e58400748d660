/*
 * Lets an activity or fragment supply extra key-value details and a summary text from a Context.
 */
package satellite.yy.com.lifecycle;

import android.content.Context;

import java.util.Map;

/**
 * 收集 activity/fragment 的相关本地信息
 */
public interface ISatelliteInformation {
    Map<String, Object> getExtraInfo(Context context);

    String getSummary(Context context);
}
