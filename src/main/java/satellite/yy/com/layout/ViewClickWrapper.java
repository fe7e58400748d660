/*
 * Click listener that runs the original listener first, then reports the click to
 * Satellite.trackView with a parameter map. The map carries the page id as clickType and the
 * activity name as TrackActName. A tag stored on the view under R.id.o0 adds data: a Map tag is
 * copied whole, and any other object is stored by its toString under sateParam.
 */
package satellite.yy.com.layout;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

import satellite.yy.com.Satellite;
import satellite.yy.com.library.R;

public class ViewClickWrapper implements View.OnClickListener {
    View.OnClickListener delegate;
    String clickType;
    String activityName; // 加入Activity

    public ViewClickWrapper(View.OnClickListener delegate, String clickType,String activityName) {
        this.delegate = delegate;
        this.clickType = clickType;
        this.activityName = activityName;
    }

    @Override
    public void onClick(View v) {
        if (delegate != null) {
            delegate.onClick(v);
        }

        Object sateParam = v.getTag(R.id.o0);
        if (sateParam == null) {
            HashMap map = new HashMap<String, String>();
            map.put("clickType", clickType);
            map.put("TrackActName",activityName);
            Satellite.INSTANCE.trackView(v, map);
            return;
        }

        HashMap map;
        if (sateParam instanceof Map) {
            // Copying leaves the tag map itself unmodified. clickType and TrackActName overwrite
            // any tag keys with the same names.
            map = new HashMap((Map) sateParam);
            map.put("clickType", clickType);
            map.put("TrackActName",activityName);
        } else {
            map = new HashMap();
            map.put("clickType", clickType);
            map.put("sateParam", sateParam.toString());
            map.put("TrackActName",activityName);
        }

        Satellite.INSTANCE.trackView(v, map);
    }
}
