/*
 * Full-page loading indicator whose tip string, image and background colour can be set through
 * fragment arguments. The factory methods pack these values into a Bundle. onViewCreated reads
 * them back from the saved state if there is one, otherwise from the arguments, and
 * onSaveInstanceState writes the resolved values so they survive re-creation. Each value is
 * applied to the inflated layout only when it is set, so otherwise the layout's own look remains.
 */
package com.yy.mobile.framework.ui.common;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.yy.mobile.framework.R;
import com.yy.mobile.util.log.MLog;

public class LoadingFragment extends AbsStatusFragment {
    private static final String TAG = "LoadingFragment";

    private static final String TIP_PARAM_KEY = "TIP_PARAM";
    private static final String DRAWABLE_PARAM_KEY = "DRAWABLE_PARAM";
    private static final String BACKGROUND_COLOR_PARAM_KEY = "BACKGROUND_COLOR_PARAM";

    /**
     * Resource ids for the tip and image and a raw colour int for the background, filled in
     * onViewCreated and written back on save.
     */
    private int tipRes;
    private int drawableRes;
    private int backgroundColor;

    public static LoadingFragment create() {
        return new LoadingFragment();
    }

    /**
     * @param backgroundRes 图片资源id
     * @param tipRes        提示语字符串id
     */
    public static LoadingFragment createWithTip(int backgroundRes, int tipRes) {
        // No colour key is stored, so onViewCreated falls back to the loading_background colour
        // for the page.
        Bundle bundle = new Bundle();
        bundle.putInt(TIP_PARAM_KEY, tipRes);
        bundle.putInt(DRAWABLE_PARAM_KEY, backgroundRes);
        LoadingFragment loadingFragment = new LoadingFragment();
        loadingFragment.setArguments(bundle);

        return loadingFragment;
    }

    /**
     * @param backgroundRes     图片资源id
     * @param tipRes            提示语字符串id
     * @param backgroundColorId 页面背景颜色值
     */
    public static LoadingFragment createWithTipAndBackground(int backgroundRes, int tipRes, int backgroundColorId) {
        Bundle bundle = new Bundle();
        bundle.putInt(TIP_PARAM_KEY, tipRes);
        bundle.putInt(DRAWABLE_PARAM_KEY, backgroundRes);
        // This is a colour int, not a resource id, because it goes straight to setBackgroundColor;
        // passing 0 leaves the background unchanged.
        bundle.putInt(BACKGROUND_COLOR_PARAM_KEY, backgroundColorId);
        LoadingFragment loadingFragment = new LoadingFragment();
        loadingFragment.setArguments(bundle);

        return loadingFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_loading, container, false);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the resolved values means a re-created fragment takes the saved-state branch in
        // onViewCreated and ignores its arguments.
        outState.putInt(TIP_PARAM_KEY, tipRes);
        outState.putInt(DRAWABLE_PARAM_KEY, drawableRes);
        outState.putInt(BACKGROUND_COLOR_PARAM_KEY, backgroundColor);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle;
        // Saved state wins over arguments. With neither, only tipRes is set, so drawableRes and
        // backgroundColor keep their field value 0 and the image and background are left alone.
        if (savedInstanceState != null) {
            bundle = savedInstanceState;
            tipRes = bundle.getInt(TIP_PARAM_KEY, R.string.loading_tip);
            drawableRes = bundle.getInt(DRAWABLE_PARAM_KEY, R.drawable.loading_image);
            // The default colour is looked up through getResources() on every call, even when the
            // key exists, because Java evaluates the default argument before getInt runs.
            backgroundColor = bundle.getInt(BACKGROUND_COLOR_PARAM_KEY, getResources().getColor(R.color.loading_background));

        } else {
            bundle = getArguments();
            if (bundle != null) {
                tipRes = bundle.getInt(TIP_PARAM_KEY, R.string.loading_tip);
                drawableRes = bundle.getInt(DRAWABLE_PARAM_KEY, R.drawable.loading_image);
                backgroundColor = bundle.getInt(BACKGROUND_COLOR_PARAM_KEY, getResources().getColor(R.color.loading_background));

            } else {
                tipRes = R.string.loading_tip;
            }
        }

        // A value of 0 or below means none (for the colour, only 0), so that part of the view is
        // left untouched.
        if (tipRes > 0) {
            TextView tip = view.findViewById(R.id.loading_tip);
            // A missing string id is only logged; the tip view is still made visible and keeps
            // whatever text the layout gave it.
            try {
                String text = getString(tipRes);
                tip.setText(text);
            } catch (Resources.NotFoundException exp) {
                MLog.logExceptionError(TAG, exp);
            }
            tip.setVisibility(View.VISIBLE);
        }
        if (drawableRes > 0) {
            ImageView iv = view.findViewById(R.id.loading_image);
            // A missing drawable is likewise only logged, and the image view is still made
            // visible.
            try {
                iv.setImageResource(drawableRes);
            } catch (Resources.NotFoundException exp) {
                MLog.logExceptionError(TAG, exp);
            }
            iv.setVisibility(View.VISIBLE);
        }
        // Example: createWithTip stores no colour key, so the loading_background colour is applied
        // (unless that resource is itself 0); an explicit 0 from createWithTipAndBackground skips
        // this step.
        if (backgroundColor != 0) {
            try {
                view.setBackgroundColor(backgroundColor);
            } catch (Resources.NotFoundException exp) {
                MLog.logExceptionError(TAG, exp);
            }
        }
    }

}
