/*
 * Empty-state page with an image, a tip text and a button whose label and click listener come from
 * setButton. The image and tip travel in the arguments from newInstance and are written again in
 * onSaveInstanceState. onCreateView reads saved state first, then the arguments, and falls back to
 * the no_data_tip string and the icon_no_data image. Call setButton before the view is created,
 * because onCreateView reads its values only then.
 */
package com.yy.mobile.framework.ui.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.yy.mobile.framework.R;
import com.yy.mobile.framework.image.ImageConfig;
import com.yy.mobile.framework.image.RecycleImageView;
import com.yy.mobile.framework.imageloader.ImageUtil;
import com.yy.mobile.util.NetworkUtils;

public class NoDataFragmentWithBtn extends AbsStatusFragment {

    private static final String TIP_PARAM_KEY = "TIP_PARAM";
    private static final String DRAWABLE_PARAM_KEY = "DRAWABLE_PARAM";

    private CharSequence tip;
    /**
     * The button text and listener are not written to the state Bundle, so a re-created instance
     * gets null for both unless setButton is called before its view is created.
     */
    private String buttonText;
    private int drawableRes;

    private View.OnClickListener buttonClickListener;

    public static NoDataFragmentWithBtn newInstance(int drawableRes, CharSequence tip) {
        Bundle bundle = new Bundle();
        bundle.putCharSequence(TIP_PARAM_KEY, tip);
        bundle.putInt(DRAWABLE_PARAM_KEY, drawableRes);
        NoDataFragmentWithBtn noDataFragment = new NoDataFragmentWithBtn();
        noDataFragment.setArguments(bundle);

        return noDataFragment;
    }

    public void setButton(String text, View.OnClickListener listener) {
        buttonText = text;
        buttonClickListener = listener;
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
                3
        ), container, false);

        Bundle bundle;
        if (savedInstanceState != null) {
            bundle = savedInstanceState;
            tip = bundle.getCharSequence(TIP_PARAM_KEY);
            drawableRes = bundle.getInt(DRAWABLE_PARAM_KEY, R.drawable.icon_no_data);
        } else {
            bundle = getArguments();
            if (bundle != null) {
                tip = bundle.getCharSequence(TIP_PARAM_KEY);
                drawableRes = bundle.getInt(DRAWABLE_PARAM_KEY, R.drawable.icon_no_data);
            } else {
                tip = getString(R.string.no_data_tip);
                drawableRes = R.drawable.icon_no_data;
            }
        }
        // An empty or null tip, whether it came from saved state or the arguments, falls back to
        // the default string.
        if (tip == null || tip.length() <= 0) {
            tip = getString(R.string.no_data_tip);
        }

        // Example: newInstance(0, tip) stores 0, and getInt returns it because the key exists, so
        // it is replaced here with icon_no_data.
        if (drawableRes <= 0) {
            drawableRes = R.drawable.icon_no_data;
        }

        RecycleImageView imageView = view.findViewById(R.id.status_icon);
        // The layout may lack status_icon. status_tip and status_button are used without a check,
        // so the layout must contain them.
        if (imageView != null) {
            ImageUtil.setRecycleImageViewResource(drawableRes, imageView, ImageConfig.getFullPrecisionRgb565());
            imageView.setImageResource(drawableRes);
        }
        TextView tipText = view.findViewById(R.id.status_tip);
        tipText.setText(tip);

        Button button = view.findViewById(R.id.status_button);
        button.setOnClickListener(buttonClickListener);
        button.setText(buttonText);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the values after the defaults are filled in, so re-creation restores exactly what
        // was shown.
        outState.putCharSequence(TIP_PARAM_KEY, tip);
        outState.putInt(DRAWABLE_PARAM_KEY, drawableRes);
    }

}
