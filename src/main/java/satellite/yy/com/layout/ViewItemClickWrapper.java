/*
 * Item click listener that calls the wrapped listener, if there is one, and then reports the
 * tapped item view to Satellite.trackView. The report carries the page id as clickType and the
 * activity name. If the item view has a tag under R.id.o0, the map also gets the item position as
 * indexPos. It also gets the tag's entries if the tag is a Map, or its toString under sateParam
 * otherwise.
 */
package satellite.yy.com.layout;

import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;
import java.util.Map;

import satellite.yy.com.Satellite;
import satellite.yy.com.library.R;

public class ViewItemClickWrapper implements AdapterView.OnItemClickListener {
    private AdapterView.OnItemClickListener delegate;
    private String clickType;
    String activityName; // 加入Activity

    public ViewItemClickWrapper(AdapterView.OnItemClickListener delegate, String clickType,String activityName) {
        this.delegate = delegate;
        this.clickType = clickType;
        this.activityName = activityName;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (delegate != null) {
            delegate.onItemClick(parent, view, position, id);
        }

        // The tag is read from the item view, not from the AdapterView. With no tag, indexPos is
        // left out, so the position is reported only for tagged items; position 3, for example,
        // becomes "3".
        Object sateParam = view.getTag(R.id.o0);
        if (sateParam == null) {
            HashMap map = new HashMap<String, String>();
            map.put("clickType", clickType);
            map.put("TrackActName",activityName);
            Satellite.INSTANCE.trackView(view, map);
            return;
        }

        HashMap map;
        if (sateParam instanceof Map) {
            map = new HashMap((Map) sateParam);
            map.put("clickType", clickType);
            map.put("indexPos", position + "");
            map.put("TrackActName",activityName);
        } else {
            map = new HashMap();
            map.put("clickType", clickType);
            map.put("indexPos", position + "");
            map.put("sateParam", sateParam.toString());
            map.put("TrackActName",activityName);
        }

        Satellite.INSTANCE.trackView(view, map);

    }
}
