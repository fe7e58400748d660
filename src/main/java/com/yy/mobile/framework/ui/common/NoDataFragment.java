/*
 * Reads the icon and tip from saved state or arguments, falls back to defaults for missing or
 * empty values, binds them to the tip layout and saves the resolved values for recreation. Taps
 * check the network first; retryListener and showNetworkError are inherited from
 * AbsStatusFragment.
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
 * No-data page with an icon and a tip; a tap on it calls the retry listener when the network is
 * up, otherwise shows the network tip.
 */
public class NoDataFragment extends AbsStatusFragment {

    /**
     * The same keys serve the argument bundle and the saved state, so either one can restore the
     * page.
     */
    private static final String TIP_PARAM_KEY = "TIP_PARAM";
    private static final String DRAWABLE_PARAM_KEY = "DRAWABLE_PARAM";

    private CharSequence tip;
    private int drawableRes;

    public static NoDataFragment newInstance() {
        return new NoDataFragment();
    }

    public static NoDataFragment newInstance(int drawableRes, CharSequence tip) {
        Bundle bundle = new Bundle();
        bundle.putCharSequence(TIP_PARAM_KEY, tip);
        bundle.putInt(DRAWABLE_PARAM_KEY, drawableRes);
        NoDataFragment noDataFragment = new NoDataFragment();
        noDataFragment.setArguments(bundle);
        return noDataFragment;
    }

    /**
     * A tap while online does nothing when no retry listener was set.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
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
        // Kind 2 has no case in getStatusLayout, so it gets the icon-and-tip layout.
        View view = LayoutInflater.from(getActivity()).inflate(BaseDefaultResourceUtils.getStatusLayout(
                2
        ), container, false);
        view.setOnClickListener(clickListener);

        // Saved state wins over arguments; with neither, the fields keep their zero values and the
        // fallbacks below fill them.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getArguments();
        if (bundle != null) {
            tip = bundle.getCharSequence(TIP_PARAM_KEY);
            // This default covers only a missing key; an explicit 0 is caught by the check below,
            // so newInstance(0, "") shows icon_no_data and the no_data_tip string.
            drawableRes = bundle.getInt(DRAWABLE_PARAM_KEY, R.drawable.icon_no_data);
        }
        if (tip == null || tip.length() <= 0) {
            tip = getString(R.string.no_data_tip);
        }
        if (drawableRes <= 0) {
            drawableRes = R.drawable.icon_no_data;
        }

        RecycleImageView imageView = view.findViewById(R.id.status_icon);
        ImageUtil.setRecycleImageViewResource(drawableRes, imageView, ImageConfig.getFullPrecisionRgb565());
        imageView.setImageResource(drawableRes);
        ((TextView) view.findViewById(R.id.status_tip)).setText(tip);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the values after the fallbacks, so a recreated page keeps the defaults it chose.
        outState.putCharSequence(TIP_PARAM_KEY, tip);
        outState.putInt(DRAWABLE_PARAM_KEY, drawableRes);
    }
}
