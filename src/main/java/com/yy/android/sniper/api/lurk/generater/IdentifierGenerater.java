/*
 * Builds readable identifiers for clicked views from the hosting Activity's class name, any
 * ListView or RecyclerView ancestors, a fragment name when a registered fragment root view is an
 * ancestor, and the non-empty text of TextViews along the way. Fragment root views are kept as
 * weak keys mapped to fragment names; addFragmentName and removeFragmentName maintain them, and
 * getViewIdentifier consults them while walking up the parent chain.
 */
package com.yy.android.sniper.api.lurk.generater;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class IdentifierGenerater {

    private static final String UNKNOWN = "unknown";
    private static final String CONNECTOR = "_";
    private static final String DecorView = "com.android.internal.policy.PhoneWindow$DecorView";
    private static final String ListView = "android.widget.ListView";
    private static final String ListView_Name = "ListView";
    private static final String RecyclerView = "androidx.recyclerview.widget.RecyclerView";
    private static final String RecyclerView_Name = "RecyclerView";
    /**
     * Weak keys let a fragment root view be garbage collected even if removeFragmentName is never
     * called for it.
     */
    private Map<View, String> mFragmentNameMap = new WeakHashMap<>();


    public void addFragmentName(View fragmentRootView, String fragmentName) {
        mFragmentNameMap.put(fragmentRootView, fragmentName);
    }

    public String getListItemViewIdentifier(AdapterView<?> parent, View view, int position) {
        StringBuffer childViewBuffer = new StringBuffer();
        // For an adapter class named MyAdapter and position 3 this yields
        // "MyAdapter[index:3]childView" before the view path is added.
        String childViewName = childViewBuffer.append(parent.getAdapter().getClass().getSimpleName()).append("[index:").append(position).append("]").append("childView").toString();
        return getViewIdentifier(view, childViewName);
    }

    public String getOnClickViewIdentifier(View view) {
        // For a Button without an id, getId returns View.NO_ID, giving "Button<ResId:-1>".
        String contentDesc = view.getClass().getSimpleName() + "<ResId:" + String.valueOf(view.getId()) + ">";
        return getViewIdentifier(view, contentDesc);
    }

    public String getViewIdentifier(View view, String defaultIdentifier) {
        StringBuffer identifierBuffer = new StringBuffer();
        // The clicked view's own text is appended first, so inner text always comes before any
        // ancestor text.
        defaultIdentifier = getViewText(view, defaultIdentifier);
        Activity activity;
        if (view.getContext() instanceof Activity) {
            activity = (Activity) view.getContext();
        } else {
            // A view whose context is not an Activity, such as one wrapped in a ContextWrapper,
            // gets an "unknown_" prefix and no parent walk.
            return identifierBuffer.append(UNKNOWN).append(CONNECTOR).append(defaultIdentifier).toString();
        }

        identifierBuffer.append(activity.getClass().getSimpleName()).append(CONNECTOR);

        ViewParent parentView = view.getParent();
        Log.e("getViewIdentifier", "parentView 遍历开始------->");
        // The walk ends at a null parent or at the window decor view, which is matched by its full
        // class name ignoring case.
        while (parentView != null) {
            String parentViewName = parentView.getClass().getName();
            if (parentViewName.equalsIgnoreCase(DecorView)) {
                break;
            }
            Log.e("getViewIdentifier", "parentView------->" + parentViewName);
            if (isFragmentRootView(parentView)) { // 是一个fragment 的顶层view
                // Returns at the first registered fragment root, so containers above it are never
                // added and the root's own text is not read. Example: activity MainActivity,
                // fragment HomeFragment, a Button with text OK and no id gives
                // "MainActivity_HomeFragment_Button<ResId:-1>[content:OK]".
                return identifierBuffer.append(mFragmentNameMap.get(parentView)).append(CONNECTOR).append(defaultIdentifier).toString();
            } else if (parentViewName.equalsIgnoreCase(ListView)) {
                identifierBuffer.append(ListView_Name).append(CONNECTOR);
            } else if (parentViewName.equalsIgnoreCase(RecyclerView)) {
                identifierBuffer.append(RecyclerView_Name).append(CONNECTOR);
            }
            // Every ancestor that is a TextView with text adds a "[content:...]" part, inner
            // ancestors first.
            if (parentView instanceof View) {
                defaultIdentifier = getViewText((View) parentView, defaultIdentifier);
            }
            parentView = parentView.getParent();
        }
        // Without a fragment root, a button inside a RecyclerView in MainActivity gives
        // "MainActivity_RecyclerView_" followed by the collected identifier.
        return identifierBuffer.append(defaultIdentifier).toString();
    }

    public String getViewText(View view, String defaultIdentifier) {
        if (view instanceof TextView) {
            TextView mTextView = (TextView) view;
            // Empty text leaves the identifier unchanged; otherwise the text is appended in
            // brackets.
            if (!mTextView.getText().toString().equalsIgnoreCase("")) {
                return new StringBuffer(defaultIdentifier).append("[content:").append(((TextView) view).getText().toString()).append("]").toString();
            }
        }
        return defaultIdentifier;
    }

    public boolean isFragmentRootView(ViewParent parent) {
        Set<View> fragmentRootViewSet = mFragmentNameMap.keySet();
        // The lookup tests whether this exact parent object is a key in the fragment map.
        return fragmentRootViewSet.contains(parent);
    }

    /**
     * Only the first entry whose name matches ignoring case is removed; if two root views share a
     * name, the other stays, and which one goes depends on the map's iteration order.
     */
    public void removeFragmentName(String fragmentName) {
        Set<Map.Entry<View, String>> fragmentRootViewSet = mFragmentNameMap.entrySet();
        View removeView = null;
        for (Map.Entry<View, String> entry : fragmentRootViewSet) {
            if (entry.getValue().equalsIgnoreCase(fragmentName)) {
                removeView = entry.getKey();
                break;
            }
        }
        // The removal happens after the loop so the map is not changed while its entry set is
        // being iterated.
        if (removeView != null) {
            mFragmentNameMap.remove(removeView);
        }
    }

}
