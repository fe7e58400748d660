/*
 * Resolves an icon id and a tip string id from saved state or arguments, substitutes the
 * load-failed icon and reload tip for missing ids, binds them to the tip layout and saves them for
 * recreation. Taps check the network before calling the inherited retry listener; with no listener
 * set, a tap while online does nothing.
 */
package com.yy.mobile.framework.ui.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yy.mobile.framework.R;
import com.yy.mobile.framework.image.ImageConfig;
import com.yy.mobile.framework.image.RecycleImageView;
import com.yy.mobile.framework.imageloader.ImageUtil;
import com.yy.mobile.util.NetworkUtils;

/**
 * Load-failed page with an icon and a tip (string ids); a tap on it reloads through the retry
 * listener when the network is up, otherwise shows the network tip.
 */
public class ReloadFragment extends AbsStatusFragment {

    /**
     * Same key strings as NoDataFragment, but here the tip is stored as an int resource id, not as
     * text.
     */
    private static final String TIP_PARAM_KEY = "TIP_PARAM";
    private static final String DRAWABLE_PARAM_KEY = "DRAWABLE_PARAM";

    private int tipRes;
    private int drawableRes;

    public static ReloadFragment newInstance() {
        return new ReloadFragment();
    }

    public static ReloadFragment newInstance(int drawableRes, int tipRes) {
        Bundle bundle = new Bundle();
        bundle.putInt(TIP_PARAM_KEY, tipRes);
        bundle.putInt(DRAWABLE_PARAM_KEY, drawableRes);
        ReloadFragment reloadFragment = new ReloadFragment();
        reloadFragment.setArguments(bundle);
        return reloadFragment;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // An offline tap shows the network tip instead of retrying.
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                showNetworkError();
            } else if (retryListener != null) {
                retryListener.onClick(v);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kind 0 falls to the default case of getStatusLayout, the icon-and-tip layout.
        View view = LayoutInflater.from(getActivity()).inflate(BaseDefaultResourceUtils.getStatusLayout(
                0
        ), container, false);
        view.setOnClickListener(clickListener);

        // Saved state is preferred, so a recreated page keeps the ids it already resolved; a
        // missing key reads as 0.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getArguments();
        if (bundle != null) {
            tipRes = bundle.getInt(TIP_PARAM_KEY);
            drawableRes = bundle.getInt(DRAWABLE_PARAM_KEY);
        }
        // Zero or negative ids fall back to the default tip and icon.
        if (tipRes <= 0) {
            tipRes = R.string.reload_tip;
        }
        if (drawableRes <= 0) {
            drawableRes = R.drawable.icon_load_failed;
        }

        RecycleImageView imageView = view.findViewById(R.id.status_icon);
        ImageUtil.setRecycleImageViewResource(drawableRes, imageView, ImageConfig.getFullPrecisionRgb565());
        imageView.setImageResource(drawableRes);
        ((TextView) view.findViewById(R.id.status_tip)).setText(tipRes);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the ids after the fallbacks, so newInstance() with no arguments ends up saving
        // reload_tip and icon_load_failed.
        outState.putInt(TIP_PARAM_KEY, tipRes);
        outState.putInt(DRAWABLE_PARAM_KEY, drawableRes);
    }
}
