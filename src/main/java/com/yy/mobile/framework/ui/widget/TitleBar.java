/*
 * Inflates a frame with left, center, right and bottom slot containers into itself and fills each
 * slot from a layout resource or a given view. The constructor reads slot layouts, background and
 * the status bar flag from XML attributes, then creates a spacer sized to the status bar. On the
 * first measure where status bar handling applies, the spacer goes in above the content and the
 * bar grows by its height. Setting a slot removes the view previously set there, so each slot
 * holds one view set through these methods.
 */
package com.yy.mobile.framework.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.yy.mobile.framework.R;
import com.yy.mobile.framework.immersion.ImmersionBar;
import com.yy.mobile.util.ScreenUtil;
import com.yy.mobile.util.log.MLog;

public class TitleBar extends RelativeLayout {
    private static final String TAG = "TitleBar";
    /**
     * One fixed id shared by the spacer and the BELOW rule that places the content under it.
     */
    private static final int STATUS_BAR_VIEW_ID = -1 << 25 | 0x222d;

    public TitleBar(Context context) {
        this(context, null);
    }

    /**
     * Current view in each slot, shared with subclasses; null until a layout or view is set.
     */
    protected View leftView;
    protected View rightView;
    protected View centerView;
    protected View centerClickView;
    protected View bottomView;

    /**
     * 背景资源
     */
    protected int backgroundRes;

    private LayoutInflater inflater;

    private int leftLayout;
    private int rightLayout;
    private int centerLayout;
    private int bottomLayout;

    /**
     * Overwritten in initAttributes by the XML attribute, whose default is false.
     */
    private boolean considerStatusBar = true;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void addStatusBarPadding() {
        // Runs at most once per bar, and only when ImmersionBar.isSupportImmersion() also holds. It assumes a
        // fixed pixel height: the content keeps the old height, and the bar grows by the spacer,
        // e.g. 144 + 72 = 216px.
        if (!statusBarPadded && considerStatusBar && ImmersionBar.isSupportImmersion()) {
            statusBarPadded = true;
            // Removing first keeps the spacer from being added twice; with no parent this does
            // nothing.
            this.removeView(statusBarSpacer);
            View xo= findViewById(R.id.title_bar_content);
            this.addView(statusBarSpacer, statusBarSpacerParams);
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) xo.getLayoutParams();
            // Reads this bar's own layout params, so they must exist by the time this runs.
            layoutParams.height = this.getLayoutParams().height;
            layoutParams.addRule(RelativeLayout.BELOW, STATUS_BAR_VIEW_ID);
            getLayoutParams().height += statusBarSpacerParams.height;
        }
    }

    private Context context;

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initAttributes(Context context, AttributeSet attrs,
            int defStyle) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        // attachToRoot is true, so the frame's children are added to this view and root is this
        // view.
        View root = inflater.inflate(R.layout.layout_title_bar, this, true);

        centerClickView = root.findViewById(R.id.title_bar_center_click);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TitleBar,
                defStyle, 0);
        // -1 marks an absent attribute; later checks use > 0, so -1 and 0 both mean none.
        backgroundRes = array.getResourceId(R.styleable.TitleBar_barBackground, -1);

        int leftResId = array.getResourceId(R.styleable.TitleBar_leftLayout, -1);
        int rightResId = array.getResourceId(R.styleable.TitleBar_rightLayout, -1);
        int centerResId = array.getResourceId(R.styleable.TitleBar_centerLayout, -1);
        int bottomResId = array.getResourceId(R.styleable.TitleBar_bottomLayout, -1);
        considerStatusBar = array.getBoolean(R.styleable.TitleBar_considerStatusBar, false);

        setLeftLayout(leftResId);
        setRightLayout(rightResId);
        setCenterLayout(centerResId);
        setBottomLayout(bottomResId);

        if (backgroundRes > 0) {
            setBackgroundResource(backgroundRes);
        }
        array.recycle();
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A failure while inflating or reading attributes is only logged, leaving the inflater or
        // slots unset, and construction goes on.
        try {
            initAttributes(context, attrs, defStyle);
        } catch (Throwable throwable) {
            MLog.logDebugMessage(TAG, "zy TitleBar error == " + throwable);
        }
        // Runs even if attribute setup failed, so the spacer exists for addStatusBarPadding.
        createStatusBarSpacer();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void createStatusBarSpacer() {
        statusBarSpacer = new View(this.getContext());
        statusBarSpacer.setId(STATUS_BAR_VIEW_ID);
        // Height is the status bar height read once, at construction.
        statusBarSpacerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.getStatusBarHeight());
    }

    public int getBottomLayout() {
        return bottomLayout;
    }

    public int getCenterLayout() {
        return centerLayout;
    }

    public View getCenterView() {
        return centerView;
    }

    /**
     * 左侧布局资源id
     */
    public int getLeftLayout() {
        return leftLayout;
    }

    /**
     * 获取左侧view
     */
    public View getLeftView() {
        return leftView;
    }

    public int getRightLayout() {
        return rightLayout;
    }

    public View getRightView() {
        return rightView;
    }

    /**
     * Set when the spacer is added and never cleared in this class.
     */
    private boolean statusBarPadded;
    private View statusBarSpacer;
    private LayoutParams statusBarSpacerParams;

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after every measure; the flag inside lets it act only on the first qualifying pass.
        addStatusBarPadding();
    }

    public void setBottomLayout(int bottomLayout) {
        this.bottomLayout = bottomLayout;
        if (bottomLayout > 0) {
            View bottom = inflater.inflate(bottomLayout, null, false);
            setBottomView(bottom);
        }
    }

    public void setBottomView(View bottom) {
        if (bottom == null) {
            return;
        }
        if (bottomView != null) {
            ((ViewGroup) findViewById(R.id.title_bar_bottom)).removeView(bottomView);
        }
        bottomView = bottom;
        RelativeLayout.LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, 1);
        ViewGroup group = findViewById(R.id.title_bar_bottom);
        group.addView(bottomView, params);
    }

    public void setCenterLayout(int centerLayout) {
        this.centerLayout = centerLayout;
        if (centerLayout > 0) {
            // Inflated without a parent, so the layout's root params give way to those
            // setCenterView builds.
            View center = inflater.inflate(centerLayout, null);
            setCenterView(center);
        }
    }

    public void setCenterOnClickListener(final OnClickListener listener) {
        if (centerClickView != null) {
            // Clicks go to the separate click target from the frame, not to centerView, and the
            // wrapper passes that target on as v.
            centerClickView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onClick(v);
                }
            });
        }
    }

    public void setCenterView(View center) {
        if (center == null) {
            return;
        }
        if (centerView != null) {
            ((ViewGroup) findViewById(R.id.title_bar_center)).removeView(centerView);
        }
        centerView = center;
        RelativeLayout.LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        ViewGroup group = findViewById(R.id.title_bar_center);
        group.addView(centerView, params);
    }

    /**
     * 是否为状态栏预留高度
     */
    public void setConsiderStatusBar(boolean considerStatusBar) {
        this.considerStatusBar = considerStatusBar;
        // requestLayout leads to onMeasure, which adds the spacer if the flag is now true; once
        // added, turning the flag off does not remove it.
        this.requestLayout();
    }

    public void setLeftLayout(int leftLayout) {
        this.leftLayout = leftLayout;
        if (leftLayout > 0) {
            View left = inflater.inflate(leftLayout, null);
            setLeftView(left);
        }
    }

    public void setLeftView(View left) {
        if (left == null) {
            return;
        }
        if (leftView != null) {
            ((ViewGroup) findViewById(R.id.title_bar_left)).removeView(leftView);
        }
        leftView = left;
        RelativeLayout.LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        ViewGroup group = findViewById(R.id.title_bar_left);
        group.addView(leftView, params);
    }

    public void setRightLayout(int rightLayout) {
        this.rightLayout = rightLayout;
        if (rightLayout > 0) {
            View right = inflater.inflate(rightLayout, null);
            setRightView(right);
        }
    }

    public void setRightView(View right) {
        if (right == null) {
            return;
        }
        if (rightView != null) {
            ((ViewGroup) findViewById(R.id.title_bar_right)).removeView(rightView);
        }
        rightView = right;
        RelativeLayout.LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        ViewGroup group = findViewById(R.id.title_bar_right);
        group.addView(rightView, params);
    }
}
