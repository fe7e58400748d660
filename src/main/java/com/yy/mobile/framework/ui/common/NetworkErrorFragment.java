/*
 * Network-error page whose whole view is one click target. If the network is still down when the
 * view is clicked, the unavailable toast is shown at most once every two seconds; otherwise the
 * click is forwarded to the retry listener if one is set.
 */
package com.yy.mobile.framework.ui.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yy.mobile.util.NetworkUtils;

public class NetworkErrorFragment extends AbsStatusFragment {

    private static final long DELAY_MS = 2 * 1000;

    private long lastClickTime; //记录上次点击的时间
    private long currentClickTime; //记录当前点击的时间

    public static NetworkErrorFragment newInstance() {
        return new NetworkErrorFragment();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                currentClickTime = System.currentTimeMillis();
                // Example: after a toast at time 10000, clicks up to 12000 are ignored and a click
                // at 12001 shows it again; the first click shows it because lastClickTime starts
                // at 0.
                if ((currentClickTime - lastClickTime) > DELAY_MS) { //两次提示之间的间隔必须大于2秒
                    showNetworkError();
                    lastClickTime = currentClickTime;
                }
            } else if (retryListener != null) {
                retryListener.onClick(v);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reset each time the view is created, so the first offline click on a new view shows the
        // toast at once.
        lastClickTime = 0;
        View view = LayoutInflater.from(getActivity()).inflate(BaseDefaultResourceUtils.getStatusLayout(
                1
        ), container, false);
        view.setOnClickListener(clickListener);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
