/*
 * Status page showing a single image, icon_no_mobile_live unless a positive drawable id is found
 * in saved state or the arguments. Clicking anywhere on the view shows the network toast when
 * offline and otherwise calls the retry listener. newInstance sets no arguments, so the default
 * image is used unless arguments are supplied some other way.
 */
package com.yy.mobile.framework.ui.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yy.mobile.framework.R;
import com.yy.mobile.framework.image.ImageConfig;
import com.yy.mobile.framework.image.RecycleImageView;
import com.yy.mobile.framework.imageloader.ImageUtil;
import com.yy.mobile.util.NetworkUtils;

public class NoMobileLiveFragment extends AbsStatusFragment {

    private static final String DRAWABLE_PARAM_KEY = "DRAWABLE_PARAM";

    /**
     * This class writes no DRAWABLE_PARAM key on save, so on re-creation getInt returns
     * icon_no_mobile_live unless other code stored the key.
     */
    private int drawableRes;

    public static NoMobileLiveFragment newInstance() {
        return new NoMobileLiveFragment();
    }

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
        View view = LayoutInflater.from(getActivity()).inflate(BaseDefaultResourceUtils.getStatusLayout(
                4
        ), container, false);
        view.setOnClickListener(clickListener);

        Bundle bundle;
        if (savedInstanceState != null) {
            bundle = savedInstanceState;
            drawableRes = bundle.getInt(DRAWABLE_PARAM_KEY, R.drawable.icon_no_mobile_live);
        } else {
            bundle = getArguments();
            if (bundle != null) {
                drawableRes = bundle.getInt(DRAWABLE_PARAM_KEY, R.drawable.icon_no_mobile_live);
            } else {
                drawableRes = R.drawable.icon_no_mobile_live;
            }
        }

        // A zero or negative id from either Bundle is replaced with the default image.
        if (drawableRes <= 0) {
            drawableRes = R.drawable.icon_no_mobile_live;
        }

        // Unlike NoDataFragmentWithBtn, there is no null check here, so the status layout inflated
        // for code 4 must contain status_icon.
        RecycleImageView imageView = view.findViewById(R.id.status_icon);
        ImageUtil.setRecycleImageViewResource(drawableRes, imageView, ImageConfig.getFullPrecisionRgb565());
        imageView.setImageResource(drawableRes);

        return view;
    }

}
