/*
 * Builds and drives a horizontally scrolling row of tabs for a ViewPager. setViewPager stores the
 * pager, installs the inner PageListener and calls populateTabs, which creates one view per
 * adapter page in a horizontal LinearLayout. The adapter's interfaces and the fade and new-style
 * flags decide whether that view is an icon, a custom view, plain text, a two-layer fading text or
 * a single resizable text. Pager callbacks then update selectedPosition and positionOffset,
 * restyle or cross-fade tabs, scroll the strip and redraw; onDraw paints a rounded indicator under
 * the selected tab that slides toward the next one. Style flags are read when tabs are built, so
 * they must be set before setViewPager.
 */
package com.yy.mobile.framework.ui.widget.pager;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.media.a_2;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.viewpager.widget.ViewPager;

import com.yy.mobile.framework.R;
import com.yy.mobile.framework.ui.view.BadgeView;
import com.yy.mobile.framework.util.TextSizeUtil;
import com.yy.mobile.util.DimenConverter;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.MLog;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import tv.athena.util.DimensUtils;
import tv.athena.util.ResolutionUtils;

/**
 * 定制化pager tabStrip
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    /**
     * One-shot global layout listener. It holds the strip through a WeakReference, so being
     * registered on the view tree does not by itself keep the strip reachable. When the first
     * layout pass has given the tabs real positions and widths, it runs the initial selection and
     * styling.
     */
    public static class MyViewTreeGlobalLayoutObserver implements ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * Set by populateTabs right after the observer is created. While this is null or the strip
         * has been collected, onGlobalLayout does nothing.
         */
        public WeakReference ownerRef;

        @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
        public final void onGlobalLayout() {
            Reference reference = ownerRef;
            if (reference != null) {
                PagerSlidingTabStrip pagerSlidingTabStrip = (PagerSlidingTabStrip) reference.get();
                if (pagerSlidingTabStrip != null) {
                    // Unregistering before finishInitialLayout makes the work run once per
                    // registration. finishInitialLayout then nulls globalLayoutObserver so a later
                    // populateTabs can register a fresh observer.
                    pagerSlidingTabStrip.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    pagerSlidingTabStrip.finishInitialLayout();
                }
            }
        }
    }

    /**
     * Keys into each tabViews map. "normal" holds the unselected text view, which is the only text
     * view for new-style tabs. "selected" holds the bold overlay in press colour, which only
     * fading tabs have.
     */
    private static final String TAB_NORMAL_KEY = "normal";
    private static final String TAB_SELECTED_KEY = "selected";

    /**
     * The constructor reads this array by index: 0 is textSize and 1 is textColor. Reordering the
     * entries would swap which value each getter reads.
     */
    private static final int[] TEXT_ATTRS = {
            android.R.attr.textSize,
            android.R.attr.textColor
    };
    private static final String TAG = "PagerSlidingTabStrip";
    private boolean allCaps;
    private boolean badgeEnabled;
    /**
     * One map per tab, inserted at the tab's position. Only the fading and new-style builders fill
     * it; icon, custom and plain tabs leave it empty. This is why several loops check isEmpty
     * before indexing.
     */
    List<Map<String, TextView>> tabViews;
    private Locale locale;
    private LinearLayout tabsContainer;
    private Context context;
    private boolean centerTabLayout;
    /**
     * Adapter page count captured by populateTabs. Styling loops and onDraw use it rather than the
     * container's child count.
     */
    private int tabCount;
    private final PageListener pageListener;
    private int indicatorColor;
    private int dividerColor;
    private int indicatorHeight;
    private int indicatorWidth;
    private int indicatorInset;
    private int underlineColor;
    private int underlineHeight;
    private int textSize;
    private int pressTextSize;
    private int dividerWidth;
    private int dividerPadding;
    private int tabPaddingLeftRight;
    private int lineBottomPadding;
    /**
     * Page last reported by onPageSelected or taken from the pager in setViewPager. It supplies
     * the previous index for onTabChanged and the selected tab in applyNewStyleTabs.
     */
    private int currentPage;
    private int textColor;
    private int pressTextColor;
    private int normalTextColor;
    /**
     * Tab that anchors the indicator. onPageScrolled sets it to the left page of a drag, a tap
     * sets it to the tapped tab, and it is saved and restored with instance state.
     */
    private int selectedPosition;
    /**
     * Fraction from 0 to 1 that the pager has moved from selectedPosition toward selectedPosition
     * + 1. onDraw blends the indicator toward the next tab by this amount.
     */
    private float positionOffset;
    /**
     * Receives the strip's own callbacks after the strip has updated its state: onTabChanged,
     * scroll state changes and scroll offsets.
     */
    public SlidingTabListener pageChangeListener;
    /**
     * setViewPager replaces the pager's listener with pageListener, so a caller's own pager
     * listener goes here. Each PageListener callback forwards to it first, before the strip
     * reacts.
     */
    ViewPager.OnPageChangeListener externalPageChangeListener;
    OnClickCallBack onClickCallBack;
    private Paint indicatorPaint;
    private Paint dividerPaint;
    private boolean tabsShouldExpand;
    private boolean dividersEnabled;
    private boolean smoothScrollEnabled;
    private boolean slidingEnabled;
    private int tabBackgroundRes;
    private LinearLayout.LayoutParams weightedTabParams;
    private LinearLayout.LayoutParams wrapTabParams;
    private LinearLayout.LayoutParams matchTabParams;
    private Typeface typeface;
    private int typefaceStyle;
    /**
     * Starts as the screen width in pixels. Unless scrollOffsetFixed is set, scrollToTab subtracts
     * half of it, which puts the target tab's centre near the middle of a full-width strip.
     */
    private int scrollOffset;
    private boolean disableLeftEdgeFading;
    /**
     * Left padding captured once at construction. onDraw adds it to the indicator edges, and
     * indicatorOffset cancels it out.
     */
    private int basePaddingLeft;
    /**
     * Last target passed to smoothScrollTo. Identical targets are skipped, so repeated scroll
     * callbacks for the same position do not restart the scroll animation.
     */
    private int lastScrollX;
    private CustomTabDecorator tabDecorator;
    private CustomTabUpdateTextDecorator tabUpdateTextDecorator;
    private OnTabClickInterceptor tabClickInterceptor;
    private OnTabClickListener tabClickListener;
    private OnTabClickListenerV80 tabClickListenerV80;
    /**
     * Set by adjustScrollOffset. It makes scrollToTab subtract the whole scrollOffset instead of
     * half of it.
     */
    private boolean scrollOffsetFixed;
    private IndicatorSizeFetcher indicatorLengthFetcher;
    private boolean drawIndicator;
    private boolean newStyle;
    private boolean compactNewStyle;
    private float newStyleSelectedTextSize;
    private float newStyleNormalTextSize;
    private float newStyleIndicatorHeight;
    private boolean fadeEnabled;
    private boolean useFadeEffect;
    private ViewPager viewPager;
    /**
     * Drag direction used in fade mode. It stays null until onPageScrolled sees a zero offset and
     * sets IDLE; only after that can a new drag record its starting page.
     */
    private State scrollState;
    /**
     * Raised by setViewPager and onAttachedToWindow. onLayout consumes it on the next layout pass.
     */
    private boolean needsInitialLayout;
    /**
     * Pager item current when a fade-mode drag began. onPageScrolled compares the scrolled
     * position with it to decide whether the drag heads right or left.
     */
    private int scrollStartPosition;
    private RectF indicatorRect;
    private MyViewTreeGlobalLayoutObserver globalLayoutObserver;
    private float indicatorRadiusX;
    private float indicatorRadiusY;
    private boolean useTextWidthIndicator;
    private IndicatorSizeFetcher textWidthFetcher;
    /**
     * Gate for updateTabFade calls from onPageScrolled. It starts true and is set true again when
     * the pager settles.
     */
    private boolean needsFadeUpdate;
    private float zoomMax;
    /**
     * Tab that updateTabFade last forced into the selected look while idle. When a different tab
     * settles, this one is put back to the normal look.
     */
    int lastFadePosition;

    /**
     * These static accessors give the inner PageListener and the anonymous click listener access
     * to private state. They do no checks of their own, so each takes a non-null strip.
     */
    public static boolean isNewStyleOf(PagerSlidingTabStrip tab) {
        return tab.newStyle;
    }

    public static void setScrollStartPositionOf(PagerSlidingTabStrip tab, int val) {
        tab.scrollStartPosition = val;
    }

    public static void enableFadeUpdate(PagerSlidingTabStrip tab) {
        tab.needsFadeUpdate = true;
    }

    public static boolean isSmoothScrollEnabledOf(PagerSlidingTabStrip tab) {
        return tab.smoothScrollEnabled;
    }

    public static void enableFade(PagerSlidingTabStrip tab) {
        tab.fadeEnabled = true;
    }

    public static boolean needsFadeUpdateOf(PagerSlidingTabStrip tab) {
        return tab.needsFadeUpdate;
    }

    public static void setCurrentPageOf(PagerSlidingTabStrip tab, int val) {
        tab.currentPage = val;
    }

    public static int getTabCountOf(PagerSlidingTabStrip tab) {
        return tab.tabCount;
    }

    public static LinearLayout getTabsContainerOf(PagerSlidingTabStrip tab) {
        return tab.tabsContainer;
    }

    public static Context getTabContextOf(PagerSlidingTabStrip tab) {
        return tab.context;
    }

    public static int getTabIdOf(PagerSlidingTabStrip tab, int val) {
        return tab.getTabId(val);
    }

    public static CustomTabDecorator getTabDecoratorOf(PagerSlidingTabStrip tab) {
        return tab.tabDecorator;
    }

    public static int getTabTextSizeOf(PagerSlidingTabStrip tab) {
        return tab.textSize;
    }

    public static int getPressTextSizeOf(PagerSlidingTabStrip tab) {
        return tab.pressTextSize;
    }

    public static int getNormalTextColorOf(PagerSlidingTabStrip tab) {
        return tab.normalTextColor;
    }

    public static int getPressTextColorOf(PagerSlidingTabStrip tab) {
        return tab.pressTextColor;
    }

    public static void setSelectedPositionOf(PagerSlidingTabStrip tab, int position) {
        tab.selectedPosition = position;
    }

    public static void setPositionOffsetOf(PagerSlidingTabStrip tab, float f) {
        tab.positionOffset = f;
    }

    public static ViewPager getViewPagerOf(PagerSlidingTabStrip tab) {
        return tab.viewPager;
    }

    public static void setScrollStateOf(PagerSlidingTabStrip tab, State scrollState) {
        tab.scrollState = scrollState;
    }

    public static boolean isFadeEnabledOf(PagerSlidingTabStrip tab) {
        return tab.fadeEnabled;
    }

    public static State getScrollStateOf(PagerSlidingTabStrip tab) {
        return tab.scrollState;
    }

    public static boolean isUseFadeEffectOf(PagerSlidingTabStrip tab) {
        return tab.useFadeEffect;
    }

    public static int getScrollStartPositionOf(PagerSlidingTabStrip tab) {
        return tab.scrollStartPosition;
    }

    public static int getCurrentPageOf(PagerSlidingTabStrip tab) {
        return tab.currentPage;
    }

    public static boolean isSlidingEnabled(PagerSlidingTabStrip tab) {
        return tab.slidingEnabled;
    }

    public static OnTabClickInterceptor getTabClickInterceptorOf(PagerSlidingTabStrip tab) {
        return tab.tabClickInterceptor;
    }

    public static OnTabClickListener getTabClickListenerOf(PagerSlidingTabStrip tab) {
        return tab.tabClickListener;
    }

    public static OnTabClickListenerV80 getTabClickListenerV80Of(PagerSlidingTabStrip tab) {
        return tab.tabClickListenerV80;
    }

    public static void scrollToTab(PagerSlidingTabStrip tab, int val, int val2) {
        tab.scrollToTab(val, val2);
    }

    public static boolean isOffsetNearZero(PagerSlidingTabStrip tab, float f) {
        return tab.isNearZero(f);
    }

    /**
     * Code construction path: chains down to the three-argument constructor, with no attributes
     * and no default style.
     */
    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public int getIndicatorHeight() {
        return this.indicatorHeight;
    }

    public int getIndicatorWidth() {
        return this.indicatorWidth;
    }

    public int getUnderlineHeight() {
        return this.underlineHeight;
    }

    public int getDividerPadding() {
        return this.dividerPadding;
    }

    public int getTabPaddingLeftRight() {
        return this.tabPaddingLeftRight;
    }

    public int getScrollOffset() {
        return this.scrollOffset;
    }

    public boolean getShouldExpand() {
        return this.tabsShouldExpand;
    }

    public boolean isAllCaps() {
        return this.allCaps;
    }

    public int getTextSize() {
        return this.textSize;
    }

    public int getPressTextSize() {
        return this.pressTextSize;
    }

    public int getLineBottomPadding() {
        return this.lineBottomPadding;
    }

    public int getDividerColor() {
        return this.dividerColor;
    }

    public int getIndicatorColor() {
        return this.indicatorColor;
    }

    public int getUnderlineColor() {
        return this.underlineColor;
    }

    public int getTabBackground() {
        return this.tabBackgroundRes;
    }

    public int getTextColor() {
        return this.textColor;
    }

    /**
     * Returns -1 before setViewPager has been called. Otherwise it returns the pager's own current
     * item, which can differ from selectedPosition while a drag is in progress.
     */
    public int getCurrentPosition() {
        ViewPager pager = this.viewPager;
        if (pager == null) {
            return -1;
        }
        return pager.getCurrentItem();
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Lets callers turn off only the left fading edge. The right edge keeps the scroll view's
     * normal strength.
     */
    @Override
    public float getLeftFadingEdgeStrength() {
        if (this.disableLeftEdgeFading) {
            return 0.0f;
        }
        return super.getLeftFadingEdgeStrength();
    }

    /**
     * Instance state carries only selectedPosition. onRestoreInstanceState requests a layout but
     * does not restyle tabs, so tab colours follow the pager's callbacks and the initial layout
     * pass.
     */
    public static class SavedState extends View.BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override // android.os.Parcelable.Creator
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override // android.os.Parcelable.Creator
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        int currentPosition;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * The fields must be read back in the order writeToParcel writes them: the superclass
         * state first, then the position int.
         */
        private SavedState(Parcel in) {
            super(in);
            this.currentPosition = in.readInt();
        }

        @Override // android.view.View.BaseSavedState
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(this.currentPosition);
        }
    }

    /**
     * Icon tabs have no text. getTabTextBounds therefore gives an empty Rect for them, and their
     * badge is offset by the fixed dp amounts alone.
     */
    private void addIconTab(int position, int resId) {
        ImageButton tab = new ImageButton(getContext());
        tab.setImageResource(resId);
        addTabView(position, tab);
    }

    /**
     * Gravity 17 is Gravity.CENTER. Colour, size and typeface are left to applyTabStyles, which
     * runs from finishInitialLayout after the first layout.
     */
    private void addPlainTextTab(int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(17);
        tab.setSingleLine();
        addTabView(position, tab);
    }

    /**
     * Stacks two copies of the title in a FrameLayout: an unselected layer in normalTextColor and
     * a bold layer in pressTextColor. Selection is then shown purely by changing the two layers'
     * alphas, without changing text size, so tab widths stay fixed.
     */
    private void addFadingTextTab(final int position, String title) {
        TextView unselectedTab = new TextView(getContext());
        unselectedTab.setText(title);
        unselectedTab.setGravity(17);
        unselectedTab.setSingleLine();
        unselectedTab.setTextColor(this.normalTextColor);
        TextView selectedTab = new TextView(getContext());
        selectedTab.setText(title);
        selectedTab.setGravity(17);
        selectedTab.setSingleLine();
        selectedTab.setTextColor(this.pressTextColor);
        // Style 1 is Typeface.BOLD.
        selectedTab.setTypeface(null, 1);
        FrameLayout frameLayout = new FrameLayout(this.context);
        // Index 0 is the unselected layer, drawn beneath the selected layer at index 1.
        // getTabTextBounds measures child 0.
        frameLayout.addView(unselectedTab, 0, this.matchTabParams);
        frameLayout.addView(selectedTab, 1, this.matchTabParams);
        Map<String, TextView> textViewMap = new HashMap();
        {
            // Every fading tab starts showing only its unselected layer. finishInitialLayout,
            // through applyNewStyleTabs, then shows the selected layer of currentPage.
            unselectedTab.setAlpha(1.0f);
            textViewMap.put(TAB_NORMAL_KEY, unselectedTab);
            selectedTab.setAlpha(0.0f);
            textViewMap.put(TAB_SELECTED_KEY, selectedTab);
        }
        // The map is inserted at the same index as the tab view, so tabViews.get(i) and
        // tabsContainer.getChildAt(i) describe the same tab.
        this.tabViews.add(position, textViewMap);
        addTabView(position, frameLayout);
    }

    /**
     * The text starts at the selected new-style size, in dp units (unit 1 is DIP). The fixed width
     * measured in addTabView therefore fits the text at its largest size, and later shrinking it
     * to the normal size does not clip it.
     */
    private void addNewStyleTextTab(int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setTextSize(1, this.newStyleSelectedTextSize);
        tab.setText(title);
        tab.setGravity(17);
        tab.setSingleLine();
        tab.setTextColor(this.normalTextColor);
        FrameLayout frameLayout = new FrameLayout(this.context);
        // -2 and -1 are WRAP_CONTENT width and MATCH_PARENT height. Centre gravity keeps the text
        // in the middle of the tab frame.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -1);
        params.gravity = 17;
        frameLayout.addView(tab, 0, params);
        Map<String, TextView> textViewMap = new HashMap();
        {
            tab.setAlpha(1.0f);
            textViewMap.put(TAB_NORMAL_KEY, tab);
        }
        this.tabViews.add(position, textViewMap);
        addTabView(position, frameLayout);
    }

    /**
     * Same as addNewStyleTextTab, plus an optional arrow drawable. The arrow is placed only on the
     * tab that is the pager's current item at build time; after that, onPageSelected moves it. The
     * "TextView_" + position tag is how onPageSelected finds this text view again.
     */
    private void addNewStyleArrowTab(int position, String title, boolean hasArrow) {
        TextView tab = new TextView(getContext());
        tab.setTextSize(1, this.newStyleSelectedTextSize);
        tab.setText(title);
        tab.setGravity(17);
        tab.setSingleLine();
        tab.setTextColor(this.normalTextColor);
        tab.setTag("TextView_" + position);
        if (hasArrow) {
            this.viewPager.getCurrentItem();
        }
        if (hasArrow && this.viewPager.getCurrentItem() == position) {
            Drawable drawable = this.context.getResources().getDrawable(R.drawable.i0);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tab.setCompoundDrawables(null, null, drawable, null);
            // The padding is 5 raw pixels between the text and the arrow, not a dp value.
            tab.setCompoundDrawablePadding(5);
        }
        FrameLayout frameLayout = new FrameLayout(this.context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -1);
        params.gravity = 17;
        frameLayout.addView(tab, 0, params);
        Map<String, TextView> textViewMap = new HashMap();
        {
            tab.setAlpha(1.0f);
            textViewMap.put(TAB_NORMAL_KEY, tab);
        }
        this.tabViews.add(position, textViewMap);
        addTabView(position, frameLayout);
    }

    /**
     * Wires a tab into the strip. It sets the position-based id that styling lookups search for,
     * attaches the tap handler, and picks layout params by style. The badge goes last because
     * addBadgeView measures the tab found in the container at this position.
     */
    private void addTabView(final int position, final View tabView) {
        tabView.setFocusable(true);
        tabView.setId(getTabId(position));
        tabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When sliding is disabled, taps do nothing at all: no callbacks, no page change
                // and no scroll.
                if (PagerSlidingTabStrip.isSlidingEnabled(PagerSlidingTabStrip.this)) {
                    OnTabClickInterceptor interceptor = PagerSlidingTabStrip.getTabClickInterceptorOf(PagerSlidingTabStrip.this);
                    // An interceptor that returns true consumes the tap, so none of the steps
                    // below run. It receives the tab view, the tapped position and the pager's
                    // item before the tap.
                    if (interceptor == null || !PagerSlidingTabStrip.getTabClickInterceptorOf(PagerSlidingTabStrip.this).onInterceptTabClick(tabView, position, PagerSlidingTabStrip.getViewPagerOf(PagerSlidingTabStrip.this).getCurrentItem())) {
                        // Checked before setCurrentItem, so it fires only when the tab that is
                        // already selected is tapped again.
                        if (PagerSlidingTabStrip.getViewPagerOf(PagerSlidingTabStrip.this).getCurrentItem() == position && PagerSlidingTabStrip.this.onClickCallBack != null) {
                            PagerSlidingTabStrip.this.onClickCallBack.onTabClick(position);
                        }
                        if (PagerSlidingTabStrip.getTabClickListenerOf(PagerSlidingTabStrip.this) != null) {
                            // Both tab click listeners get (tapped position, old current item),
                            // because the pager has not been moved yet.
                            PagerSlidingTabStrip.getTabClickListenerOf(PagerSlidingTabStrip.this).onTabSelected(position, PagerSlidingTabStrip.getViewPagerOf(PagerSlidingTabStrip.this).getCurrentItem());
                        }
                        if (PagerSlidingTabStrip.getTabClickListenerV80Of(PagerSlidingTabStrip.this) != null && (PagerSlidingTabStrip.getViewPagerOf(PagerSlidingTabStrip.this).getAdapter() instanceof NewSytleTabProviderV80)) {
                            PagerSlidingTabStrip.getTabClickListenerV80Of(PagerSlidingTabStrip.this).onTabSelectedV80(tabView, position, PagerSlidingTabStrip.getViewPagerOf(PagerSlidingTabStrip.this).getCurrentItem());
                        }
                        if (PagerSlidingTabStrip.getViewPagerOf(PagerSlidingTabStrip.this) != null) {
                            // smoothScrollEnabled defaults to false, so a tap jumps straight to
                            // the page unless the XML attribute turns smooth scrolling on.
                            PagerSlidingTabStrip.getViewPagerOf(PagerSlidingTabStrip.this).setCurrentItem(position, PagerSlidingTabStrip.isSmoothScrollEnabledOf(PagerSlidingTabStrip.this));
                        }
                        // Setting the indicator anchor directly moves the indicator to the tapped
                        // tab on the next draw, even before the pager's callbacks arrive.
                        PagerSlidingTabStrip.setSelectedPositionOf(PagerSlidingTabStrip.this, position);
                        PagerSlidingTabStrip.scrollToTab(PagerSlidingTabStrip.this, position, 0);
                    }
                }
            }
        });
        tabView.setPadding(this.tabPaddingLeftRight, 0, this.tabPaddingLeftRight, 0);
        // The Integer tag is set on the outer tab view. Arrow tabs keep their separate "TextView_"
        // string tag on the inner text view.
        tabView.setTag(Integer.valueOf(position));
        // In new style, tabs get a fixed width measured from their content. Tabs whose adapter
        // reports an arrow use WRAP_CONTENT instead, because adding and removing the arrow
        // drawable changes their width later.
        if (this.newStyle) {
            if (!(this.viewPager.getAdapter() instanceof NewSytleTabProviderV80)) {
                // Before any layout, the measured size is 0, and a MeasureSpec of 0 means
                // UNSPECIFIED. This call therefore measures the tab at its natural width.
                tabView.measure(tabView.getMeasuredWidth(), tabView.getMeasuredHeight());
                int measuredWidth = tabView.getMeasuredWidth();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(measuredWidth, -1);
                params.gravity = 17;
                this.tabsContainer.addView(tabView, position, params);
            } else if (((NewSytleTabProviderV80) this.viewPager.getAdapter()).hasTabArrow(position)) {
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(-2, -1);
                params2.gravity = 17;
                this.tabsContainer.addView(tabView, position, params2);
            } else {
                tabView.measure(tabView.getMeasuredWidth(), tabView.getMeasuredHeight());
                int measuredWidth = tabView.getMeasuredWidth();
                LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(measuredWidth, -1);
                params3.gravity = 17;
                this.tabsContainer.addView(tabView, position, params3);
            }
        } else {
            // With tabsShouldExpand, weight 1 shares spare width equally between tabs; otherwise
            // each tab wraps its content.
            this.tabsContainer.addView(tabView, position, this.tabsShouldExpand ? this.weightedTabParams : this.wrapTabParams);
        }
        if (this.badgeEnabled) {
            addBadgeView(position, tabView);
        }
    }

    /**
     * Returns null for a position outside the container.
     */
    public View getTabView(int currentPosition) {
        return this.tabsContainer.getChildAt(currentPosition);
    }

    /**
     * Centres the badge on the tab and shifts it by half the text size plus a fixed dp amount. For
     * example, text bounds of 40 by 20 px, with dip2px returning 13 and 10, give offsetX 20 + 13 =
     * 33 and offsetY 10 + 10 = 20.
     */
    private void addBadgeView(int position, View tabView) {
        BadgeView badgeView = new BadgeView(getContext());
        badgeView.setBadgeGravity(17);
        badgeView.setTargetView(tabView);
        // 标签最上边距向下偏移固定DP
        Rect bounds = getTabTextBounds(position);
        int offsetX = bounds.width() / 2 + DimenConverter.dip2px(getContext(), 6.5f);
        int offsetY = bounds.height() / 2 + DimenConverter.dip2px(getContext(), 5.0f);
        badgeView.setMarginsPx(offsetX, 0, 0, offsetY);
    }

    /**
     * findViewById also checks the view it is called on, so this finds the tab child itself
     * through the id set in addTabView. Bounds are measured with the strip's textSize, not with
     * the TextView's current size. Any view that is neither a TextView nor a FrameLayout with a
     * text child first gives an empty Rect.
     */
    private Rect getTabTextBounds(int position) {
        View v = this.tabsContainer.getChildAt(position).findViewById(getTabId(position));
        if (v != null && (v instanceof TextView)) {
            TextView tab = (TextView) v;
            return measureTextBounds(tab.getText().toString());
        } else if (v != null && (v instanceof FrameLayout)) {
            FrameLayout frame = (FrameLayout) v;
            if (frame.getChildAt(0) != null && (frame.getChildAt(0) instanceof TextView)) {
                TextView textView = (TextView) frame.getChildAt(0);
                return measureTextBounds(textView.getText().toString());
            }
        }
        return new Rect();
    }

    /**
     * Positions 0 to 7 each map to their own id. Every other position, including negative ones,
     * shares one fallback id. Lookups still work past 7 because each search starts at that
     * position's own child.
     */
    private int getTabId(int i) {
        int i2;
        if (i == 0) {
            i2 = R.id.R0;
        } else if (i == 1) {
            i2 = R.id.S0;
        } else if (i == 2) {
            i2 = R.id.T0;
        } else if (i == 3) {
            i2 = R.id.U0;
        } else if (i == 4) {
            i2 = R.id.V0;
        } else if (i == 5) {
            i2 = R.id.W0;
        } else if (i == 6) {
            i2 = R.id.X0;
        } else if (i != 7) {
            return R.id.Q0;
        } else {
            i2 = R.id.Y0;
        }
        return i2;
    }

    /**
     * Runs once the first layout has given children real bounds. scrollToTab can then use getLeft
     * and getWidth, and the selected styling matches the pager's item. It needs viewPager to be
     * non-null.
     */
    public void finishInitialLayout() {
        int adapterPosition = this.viewPager.getCurrentItem();
        this.selectedPosition = adapterPosition;
        scrollToTab(adapterPosition, 0);
        refreshTabStyles();
        this.globalLayoutObserver = null;
    }

    /**
     * Fade mode, which also covers new style, restyles through the tabViews maps. Otherwise the
     * container's children are walked directly.
     */
    private void refreshTabStyles() {
        if (this.fadeEnabled) {
            applyNewStyleTabs();
        } else {
            applyTabStyles();
        }
    }

    /**
     * For each tab it sets the background, calls the decorator, and then styles the tab if it is a
     * direct TextView. For fading and new-style tabs the found view is a FrameLayout, so only the
     * background and the decorator apply. Text colour or size the decorator puts on a TextView is
     * overwritten by the steps that follow it.
     */
    private void applyTabStyles() {
        for (int i = 0; i < this.tabCount; i++) {
            View v = this.tabsContainer.getChildAt(i).findViewById(getTabId(i));
            if (v == null) {
                MLog.logDebugMessage("PagerSlidingTabStrip", "tab id error: " + i);
            } else {
                TextView tab = null;
                v.setBackgroundResource(this.tabBackgroundRes);
                boolean isSelected = i == this.selectedPosition;
                if (this.tabDecorator != null) {
                    this.tabDecorator.decorateTab(i, isSelected, v);
                }
                if (v instanceof TextView) {
                    tab = (TextView) v;
                    tab.setTypeface(this.typeface, this.typefaceStyle);
                    if (i == this.selectedPosition) {
                        tab.setTextColor(this.pressTextColor);
                        // Unit 0 is pixels; textSize and pressTextSize are stored in px.
                        tab.setTextSize(0, (float) this.pressTextSize);
                    } else {
                        tab.setTextColor(this.normalTextColor);
                        tab.setTextSize(0, (float) this.textSize);
                    }
                    if (this.allCaps) {
                        tab.setAllCaps(true);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds every tab from the adapter. IconTabProvider takes precedence, then
     * CustomTabProvider. After that, fade mode chooses an arrow, new-style or fading text tab, and
     * anything else gets a plain text tab. A null page title throws a NullPointerException at
     * toString.
     */
    public void populateTabs() {
        this.tabsContainer.removeAllViews();
        this.tabCount = this.viewPager.getAdapter().getCount();
        int i3 = 0;
        while (i3 < this.tabCount) {
            if (this.viewPager.getAdapter() instanceof IconTabProvider) {
                addIconTab(i3, ((IconTabProvider) this.viewPager.getAdapter()).getTabIconRes(i3));
            } else if (this.viewPager.getAdapter() instanceof CustomTabProvider) {
                addTabView(i3, ((CustomTabProvider) this.viewPager.getAdapter()).getCustomTabView(i3));
            } else if (this.fadeEnabled) {
                if (this.newStyle) {
                    if (this.viewPager.getAdapter() instanceof NewSytleTabProviderV80) {
                        NewSytleTabProviderV80 adapter = (NewSytleTabProviderV80) this.viewPager.getAdapter();
                        addNewStyleArrowTab(i3, this.viewPager.getAdapter().getPageTitle(i3).toString(), adapter.hasTabArrow(i3));
                    } else {
                        addNewStyleTextTab(i3, this.viewPager.getAdapter().getPageTitle(i3).toString());
                    }
                } else {
                    addFadingTextTab(i3, this.viewPager.getAdapter().getPageTitle(i3).toString());
                }
            } else {
                addPlainTextTab(i3, this.viewPager.getAdapter().getPageTitle(i3).toString());
            }
            i3++;
        }
        this.tabsContainer.getChildCount();
        // Registers the layout observer only if none is pending. Repeated populateTabs calls
        // before the first layout therefore share one initial-layout pass.
        if (this.globalLayoutObserver == null) {
            MyViewTreeGlobalLayoutObserver observer = new MyViewTreeGlobalLayoutObserver();
            observer.ownerRef = new WeakReference(this);
            this.globalLayoutObserver = observer;
            getViewTreeObserver().addOnGlobalLayoutListener(this.globalLayoutObserver);
        }
    }

    /**
     * Positions outside 0 to tabCount - 1 are ignored. A tab without a BadgeView under that id is
     * ignored too.
     */
    public void setBadgeShown(int position, boolean dot) {
        if (position < this.tabCount && position >= 0) {
            View child = this.tabsContainer.getChildAt(position).findViewById(R.id.B0);
            if (child instanceof BadgeView) {
                ((BadgeView) child).showAsDot(dot);
            }
        }
    }

    /**
     * Null or empty text falls back to setBadgeShown. Turning off clipChildren on the container
     * lets the text badge draw past its tab's bounds.
     */
    public void setBadgeText(int position, boolean dot, String text) {
        if (TextUtils.isEmpty(text)) {
            setBadgeShown(position, dot);
        } else if (position < this.tabCount && position >= 0) {
            View child = this.tabsContainer.getChildAt(position).findViewById(R.id.B0);
            if (child instanceof BadgeView) {
                BadgeView badgeView = (BadgeView) child;
                badgeView.showWithText(text, dot);
                badgeView.setBackgroundWithBorder(R.drawable.a);
                this.tabsContainer.setClipChildren(false);
            }
        }
    }

    /**
     * Applies the same margins, in dp, to every tab's badge; tabs without one are skipped.
     */
    public void setBadgeMargins(int left, int top, int right, int bottom) {
        int count = this.tabsContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = this.tabsContainer.getChildAt(i).findViewById(R.id.B0);
            if (child instanceof BadgeView) {
                ((BadgeView) child).setBadgeMarginDp(left, top, right, bottom);
            }
        }
    }

    /**
     * Restyles through applyTabStyles only. In fade mode the text layers keep their colours from
     * when they were built.
     */
    public void setTextColorResources(@ColorRes int colorRes, @ColorRes int pressRes) {
        this.pressTextColor = getResources().getColor(pressRes);
        this.textColor = getResources().getColor(colorRes);
        this.normalTextColor = this.textColor;
        applyTabStyles();
    }

    /**
     * textColor and normalTextColor can differ here. The new-style selected text uses textColor
     * when not compact, and unselected tabs use normalTextColor.
     */
    public void setTextColors(int newColor, int newNormalColor) {
        this.textColor = newColor;
        this.normalTextColor = newNormalColor;
        refreshTabStyles();
    }

    /**
     * Applies to text tabs only. A direct TextView tab also loses the horizontal padding that
     * addTabView gave it. For fading and new-style tabs the found view is the FrameLayout, and
     * every text layer inside it gets the new text.
     */
    public void setTabText(int position, CharSequence text) {
        if (!(this.viewPager.getAdapter() instanceof IconTabProvider) && !(this.viewPager.getAdapter() instanceof CustomTabProvider)) {
            View view = this.tabsContainer.getChildAt(position).findViewById(getTabId(position));
            if (view == null) {
                MLog.logDebugMessage("PagerSlidingTabStrip", "tab id error: " + position);
                return;
            }
            if (view instanceof TextView) {
                ((TextView) view).setText(text);
                view.setPadding(0, 0, 0, 0);
                return;
            }
            if (this.fadeEnabled && view instanceof FrameLayout) {
                FrameLayout frame = (FrameLayout) view;
                for (int i = 0; i < frame.getChildCount(); i++) {
                    if (frame.getChildAt(i) instanceof TextView) {
                        ((TextView) frame.getChildAt(i)).setText(text);
                    }
                }
            }
        }
    }

    public void setOnPageChangeListener(SlidingTabListener listener) {
        this.pageChangeListener = listener;
    }

    /**
     * Stored for the next applyTabStyles; it has no effect on tabs that are already styled.
     */
    public void setAllCaps(boolean textAllCaps) {
        this.allCaps = textAllCaps;
    }

    /**
     * addTabView reads this padding, so it takes effect on tabs built after the call.
     */
    public void setTabPaddingLeftRight(int paddingPx) {
        this.tabPaddingLeftRight = paddingPx;
        applyTabStyles();
    }

    public void setTextSize(int textSizePx) {
        this.textSize = textSizePx;
        refreshTabStyles();
    }

    public void setTextColor(int textColor2) {
        this.textColor = textColor2;
        this.normalTextColor = textColor2;
        refreshTabStyles();
    }

    /**
     * Stores the colour without restyling; the next styling pass picks it up.
     */
    public void setTabTextColor(int textColor2) {
        this.textColor = textColor2;
        this.normalTextColor = textColor2;
    }

    public void setTextColorResource(int resId) {
        this.textColor = getResources().getColor(resId);
        this.normalTextColor = this.textColor;
        applyTabStyles();
    }

    public void setPressTextSize(int pressTextSize2) {
        this.pressTextSize = pressTextSize2;
        applyTabStyles();
    }

    /**
     * Fading tabs show selection through their bold overlay layer, whose colour was fixed when it
     * was built. That layer is recoloured directly here, because refreshTabStyles only changes
     * alphas for them.
     */
    public void setPressTextColor(int pressTextColor2) {
        this.pressTextColor = pressTextColor2;
        if (this.fadeEnabled && !this.newStyle) {
            for (int i = 0; i < this.tabCount; i++) {
                if (this.tabsContainer.getChildAt(i) != null && !this.tabViews.isEmpty()) {
                    this.tabViews.get(i).get(TAB_SELECTED_KEY).setTextColor(this.pressTextColor);
                }
            }
        }
        refreshTabStyles();
    }

    public void setDividerColor(int dividerColor2) {
        this.dividerColor = dividerColor2;
        invalidate();
    }

    public void setDividerColorResource(int resId) {
        this.dividerColor = getResources().getColor(resId);
        invalidate();
    }

    public void setDividerPadding(int dividerPaddingPx) {
        this.dividerPadding = dividerPaddingPx;
        invalidate();
    }

    public void setIndicatorHeight(int indicatorLineHeightPx) {
        this.indicatorHeight = indicatorLineHeightPx;
        invalidate();
    }

    public void setIndicatorWidth(int vv) {
        this.indicatorWidth = vv;
        invalidate();
    }

    public void setLineBottomPadding(int vv) {
        this.lineBottomPadding = vv;
        invalidate();
    }

    public void setIndicatorColor(int indicatorColor2) {
        this.indicatorColor = indicatorColor2;
        invalidate();
    }

    public void setIndicatorColorResource(int resId) {
        this.indicatorColor = getResources().getColor(resId);
        invalidate();
    }

    public void setUnderlineHeight(int underlineHeightPx) {
        this.underlineHeight = underlineHeightPx;
        invalidate();
    }

    public void setUnderlineColor(int underlineColor2) {
        this.underlineColor = underlineColor2;
        invalidate();
    }

    public void setUnderlineColorResource(int resId) {
        this.underlineColor = getResources().getColor(resId);
        invalidate();
    }

    /**
     * Applied by the next applyTabStyles; the current backgrounds stay until then.
     */
    public void setTabBackground(int resId) {
        this.tabBackgroundRes = resId;
    }

    /**
     * addTabView chooses layout params when a tab is built, so this affects tabs added by the next
     * populateTabs.
     */
    public void setShouldExpand(boolean shouldExpand) {
        this.tabsShouldExpand = shouldExpand;
        requestLayout();
    }

    public void setTabDecorator(CustomTabDecorator tabDecorator2) {
        this.tabDecorator = tabDecorator2;
    }

    public void setTabUpdateTextDecorator(CustomTabUpdateTextDecorator tabUpdateTextDecorator2) {
        this.tabUpdateTextDecorator = tabUpdateTextDecorator2;
    }

    public void setOnTabClickInterceptor(OnTabClickInterceptor interceptor) {
        this.tabClickInterceptor = interceptor;
    }

    public void setTypeface(Typeface typeface2, int style) {
        this.typeface = typeface2;
        this.typefaceStyle = style;
        applyTabStyles();
    }

    public void setDisableLeftEdgeFading(boolean disableLeftEdgeFading2) {
        this.disableLeftEdgeFading = disableLeftEdgeFading2;
    }

    public void setOnTabClickListener(OnTabClickListener tabClickListener2) {
        this.tabClickListener = tabClickListener2;
    }

    public void setOnTabClickListenerV80(OnTabClickListenerV80 tabClickListener) {
        this.tabClickListenerV80 = tabClickListener;
    }

    public void setPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener2) {
        this.externalPageChangeListener = pageChangeListener2;
    }

    /**
     * Example: with scrollOffset 1080 and offsetDelta 80, it becomes (1080 - 80) / 2 = 500, and
     * scrollToTab now subtracts all 500 instead of half. Each further call halves the stored value
     * again.
     */
    public void adjustScrollOffset(int offsetDelta) {
        this.scrollOffsetFixed = true;
        this.scrollOffset = (this.scrollOffset - offsetDelta) / 2;
    }

    public void setIndicatotLengthFetcher(IndicatorSizeFetcher indicatorLengthFetcher2) {
        this.indicatorLengthFetcher = indicatorLengthFetcher2;
    }

    public void setNewStyleNormalTextSize(int textSizePx) {
        this.newStyleNormalTextSize = (float) textSizePx;
    }

    public void setNewStyleSelectedTextSize(int textSizePx) {
        this.newStyleSelectedTextSize = (float) textSizePx;
    }

    /**
     * applyStyleDefaults only switches new-style settings on. Passing false does not undo an
     * earlier fadeEnabled, colour or indicator change.
     */
    public void setNewStyle(boolean newStyle2) {
        this.newStyle = newStyle2;
        applyStyleDefaults();
    }

    public void setFadeEnabled(boolean fadeEnabled2) {
        this.fadeEnabled = fadeEnabled2;
    }

    public void setUseFadeEffect(boolean fade) {
        this.useFadeEffect = fade;
    }

    public void setSlidingEnabled(boolean slidingEnabled2) {
        this.slidingEnabled = slidingEnabled2;
    }

    public void setOnClickCallBack(OnClickCallBack onClickCallBack2) {
        this.onClickCallBack = onClickCallBack2;
    }

    /**
     * The pager is stored before the adapter check, so the strip keeps a reference even when this
     * throws. Installing pageListener replaces any listener the pager already had; use
     * setPageChangeListener to keep receiving pager events.
     */
    public void setViewPager(ViewPager pager) {
        this.viewPager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        this.needsInitialLayout = true;
        pager.setOnPageChangeListener(this.pageListener);
        this.currentPage = pager.getCurrentItem();
        populateTabs();
    }

    public interface IndicatorSizeFetcher {
        float getIndicatorSize(int i);
    }

    /**
     * For icon and custom tabs, updating the label is left entirely to tabUpdateTextDecorator.
     * Otherwise only tabs that are direct TextViews change. Fading and new-style tabs are
     * FrameLayouts, so their text stays as it was.
     */
    public void updateTabLabel(int position, String title, int count) {
        if ((this.viewPager.getAdapter() instanceof IconTabProvider) || (this.viewPager.getAdapter() instanceof CustomTabProvider)) {
            if (this.tabUpdateTextDecorator != null) {
                this.tabUpdateTextDecorator.decorateTabText(position, title, count, this.tabsContainer.getChildAt(position));
                return;
            }
            return;
        }
        View view = this.tabsContainer.getChildAt(position);
        if (view instanceof TextView) {
            TextView tab = (TextView) view;
            tab.setText(title);
            tab.setPadding(0, 0, 0, 0);
        }
    }

    // Interpolates the text size between the normal and the selected new-style size
    private void animateTextSize(TextView tab, float progress) {
        // Both text sizes are in dp units, matching the unit passed to setTextSize below.
        float normalSize = this.newStyleNormalTextSize;
        float lerpValue = a_2.b(this.newStyleSelectedTextSize, normalSize, progress, normalSize);
        Objects.toString(tab.getText());
        tab.setTextSize(1, lerpValue);
    }

    // Shrinks the compact new-style indicator to the configured indicator width
    private float indicatorOffset(float selectedRight, float selectedLeft) {
        // Example: a selected span of 100 px and an indicatorWidth of 36 give (100 - 36) / 2 = 32.
        // onDraw adds that to the left edge and subtracts it from the right, leaving a centred 36
        // px bar. basePaddingLeft cancels out in the subtraction.
        if (this.compactNewStyle) {
            int paddingLeft = this.basePaddingLeft;
            return (selectedRight + paddingLeft - (selectedLeft + paddingLeft) - this.indicatorWidth) / 2.0f;
        }
        return 0.0f;
    }

    @Override // android.widget.HorizontalScrollView, android.view.View
    public void onRestoreInstanceState(Parcelable state) {
        // The cast expects the state object that onSaveInstanceState produced.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        this.selectedPosition = savedState.currentPosition;
        requestLayout();
    }

    @Override // android.widget.HorizontalScrollView, android.view.View
    public Parcelable onSaveInstanceState() {
        SavedState savedState = new SavedState(super.onSaveInstanceState());
        savedState.currentPosition = this.selectedPosition;
        return savedState;
    }

    @Override // android.widget.HorizontalScrollView, android.view.ViewGroup, android.view.View
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A fresh attach allows onLayout to repeat the initial onTabChanged for page 0.
        this.needsInitialLayout = true;
    }

    @Override // android.widget.HorizontalScrollView, android.view.ViewGroup, android.view.View
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // When the strip starts on page 0, listeners get onTabChanged(0, 0) on the first layout.
        // The flag is cleared after every layout, so this happens once per setViewPager or attach.
        if (this.needsInitialLayout && this.currentPage == 0) {
            SlidingTabListener listener = this.pageChangeListener;
            if (listener != null) {
                listener.onTabChanged(0, 0);
            }
        }
        this.needsInitialLayout = false;
    }

    @Override // android.view.View
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn in the layout editor, with no tabs, or when the drawIndicator attribute
        // is false. The indicator is painted in underlineColor.
        if (!isInEditMode() && this.tabCount != 0 && this.drawIndicator) {
            int height = getHeight();
            this.indicatorPaint.setColor(this.underlineColor);
            // An out-of-range anchor, for example one restored from a strip that had more tabs,
            // falls back to the first tab.
            if (this.tabsContainer.getChildAt(this.selectedPosition) == null) {
                this.selectedPosition = 0;
            }
            View currentTab = this.tabsContainer.getChildAt(this.selectedPosition);
            float tabLeft = (float) currentTab.getLeft();
            float tabRight = (float) currentTab.getRight();
            float lineLeft;
            float lineRight;
            // In new style, the indicator spans the tab minus its horizontal padding, shifted by
            // the current left padding.
            if (this.newStyle) {
                lineLeft = tabLeft + this.tabPaddingLeftRight + getPaddingLeft();
                lineRight = tabRight - this.tabPaddingLeftRight + getPaddingLeft();
            } else {
                float measuredLength;
                if (this.useTextWidthIndicator) {
                    measuredLength = this.textWidthFetcher.getIndicatorSize(this.selectedPosition);
                } else {
                    measuredLength = this.indicatorLengthFetcher.getIndicatorSize(this.selectedPosition);
                }
                // The bar is centred on the tab and is indicatorInset wider than the measured
                // length on each side. Example: a 200 px tab, length 40 and inset 10 give (200 -
                // 40) / 2 - 10 = 70, so the bar runs from left + 70 to right - 70 and is 60 px
                // wide.
                float inset = (tabRight - tabLeft - measuredLength) / 2.0f - this.indicatorInset;
                lineLeft = tabLeft + inset;
                lineRight = tabRight - inset;
            }
            // Blending happens only while the page is partly dragged and a next tab exists; on the
            // last tab the bar stays put.
            if (this.positionOffset > 0.0f && this.selectedPosition < this.tabCount - 1) {
                View nextTab = this.tabsContainer.getChildAt(this.selectedPosition + 1);
                float nextTabLeft = (float) nextTab.getLeft();
                float nextTabRight = (float) nextTab.getRight();
                float offsetRatio = this.positionOffset;
                if (this.newStyle) {
                    int padding = this.tabPaddingLeftRight;
                    // The next tab's edges are computed the same way as the current tab's, then
                    // combined with the current edges through a_2.b using positionOffset.
                    lineLeft = a_2.b(1.0f, offsetRatio, lineLeft, (nextTabLeft + padding) * offsetRatio);
                    lineRight = a_2.b(1.0f, offsetRatio, lineRight, (nextTabRight - padding - 0.0f) * offsetRatio);
                } else if (this.useTextWidthIndicator) {
                    float offset = (nextTabRight - nextTabLeft - this.textWidthFetcher.getIndicatorSize(this.selectedPosition + 1)) / 2.0f - this.indicatorInset;
                    lineLeft = a_2.b(1.0f, offsetRatio, lineLeft, (nextTabLeft + offset) * offsetRatio);
                    lineRight = a_2.b(1.0f, offsetRatio, lineRight, (nextTabRight - offset) * offsetRatio);
                } else {
                    float offset2 = (nextTabRight - nextTabLeft - this.indicatorLengthFetcher.getIndicatorSize(this.selectedPosition + 1)) / 2.0f - this.indicatorInset;
                    lineLeft = a_2.b(1.0f, offsetRatio, lineLeft, (nextTabLeft + offset2) * offsetRatio);
                    lineRight = a_2.b(1.0f, offsetRatio, lineRight, (nextTabRight - offset2) * offsetRatio);
                }
            }
            // The bar's bottom sits lineBottomPadding above the view's bottom. Example: height
            // 100, padding 8 and indicator height 6 give top 86 and bottom 92.
            this.indicatorRect.left = this.basePaddingLeft + lineLeft + indicatorOffset(lineRight, lineLeft);
            this.indicatorRect.top = height - this.lineBottomPadding - this.indicatorHeight;
            this.indicatorRect.right = this.basePaddingLeft + lineRight - indicatorOffset(lineRight, lineLeft);
            this.indicatorRect.bottom = height - this.lineBottomPadding;
            canvas.drawRoundRect(this.indicatorRect, this.indicatorRadiusX, this.indicatorRadiusY, this.indicatorPaint);
        }
    }

    /**
     * Scrolls so the tab's centre, plus the drag offset, sits scrollOffset / 2 from the left edge,
     * or the full scrollOffset once it is fixed. Example: a tab with left 300 and width 120,
     * offset 0 and a scrollOffset of 1080 give 300 + 60 - 540 = -180, which the scroll view clamps
     * to 0. Tab 0 uses its left edge and ignores the drag offset.
     */
    private void scrollToTab(int tabPosition, int positionOffset) {
        int newScrollX;
        if (this.tabCount != 0) {
            View tabView = this.tabsContainer.getChildAt(tabPosition);
            int extraOffset = 0;
            if (tabView != null) {
                extraOffset = tabView.getWidth() / 2;
            }
            if (tabPosition > 0) {
                newScrollX = (tabView == null ? 0 : tabView.getLeft()) + positionOffset + extraOffset;
            } else if (tabView == null) {
                newScrollX = 0;
            } else {
                newScrollX = tabView.getLeft();
            }
            if (tabPosition > 0 || positionOffset > 0) {
                newScrollX -= this.scrollOffsetFixed ? this.scrollOffset : this.scrollOffset / 2;
            }
            // Skipping unchanged targets avoids restarting smoothScrollTo on every onPageScrolled
            // frame for the same spot.
            if (newScrollX != this.lastScrollX) {
                this.lastScrollX = newScrollX;
                smoothScrollTo(newScrollX, 0);
            }
        }
    }

    /**
     * The strip's single pager listener. It first forwards each event to
     * externalPageChangeListener, then updates the strip, then notifies pageChangeListener.
     */
    public class PageListener implements ViewPager.OnPageChangeListener {
        /**
         * Page that was current before the latest onPageSelected; used for onTabChanged and for
         * removing the arrow from the old tab.
         */
        public int previousPosition;

        // Applies the selected/unselected look to every tab for the given position
        public final void selectTab(int position) {
            // New style resizes and re-bolds the single text views, the fade effect swaps layer
            // alphas, and otherwise direct TextView tabs get press or normal colour and px size.
            PagerSlidingTabStrip ownerRef = PagerSlidingTabStrip.this;
            int i;
            if (PagerSlidingTabStrip.isNewStyleOf(ownerRef)) {
                for (i = 0; i < ownerRef.tabViews.size(); i++) {
                    if (i == position) {
                        PagerSlidingTabStrip.setNewStyleSelectedText(ownerRef, ownerRef.tabViews.get(i).get(TAB_NORMAL_KEY));
                    } else {
                        PagerSlidingTabStrip.setNewStyleNormalText(ownerRef, ownerRef.tabViews.get(i).get(TAB_NORMAL_KEY));
                    }
                }
            } else if (PagerSlidingTabStrip.isUseFadeEffectOf(ownerRef)) {
                for (i = 0; i < ownerRef.tabViews.size(); i++) {
                    if (i == position) {
                        ownerRef.tabViews.get(i).get(TAB_NORMAL_KEY).setAlpha(0.0f);
                        ownerRef.tabViews.get(i).get(TAB_SELECTED_KEY).setAlpha(1.0f);
                    } else {
                        ownerRef.tabViews.get(i).get(TAB_NORMAL_KEY).setAlpha(1.0f);
                        ownerRef.tabViews.get(i).get(TAB_SELECTED_KEY).setAlpha(0.0f);
                    }
                }
            } else {
                for (i = 0; i <= PagerSlidingTabStrip.getTabCountOf(ownerRef) - 1; i++) {
                    View tabAt = PagerSlidingTabStrip.getTabsContainerOf(ownerRef).getChildAt(i).findViewById(PagerSlidingTabStrip.getTabIdOf(ownerRef, i));
                    if (tabAt == null) {
                        MLog.logDebugMessage("PagerSlidingTabStrip", "tab id error: " + i);
                    } else {
                        if (tabAt instanceof TextView) {
                            if (i == position) {
                                TextView tab2 = (TextView) tabAt;
                                tab2.setTextColor(PagerSlidingTabStrip.getPressTextColorOf(ownerRef));
                                tab2.setTextSize(0, (float) PagerSlidingTabStrip.getPressTextSizeOf(ownerRef));
                            } else {
                                TextView tab = (TextView) tabAt;
                                tab.setTextColor(PagerSlidingTabStrip.getNormalTextColorOf(ownerRef));
                                tab.setTextSize(0, (float) PagerSlidingTabStrip.getTabTextSizeOf(ownerRef));
                            }
                        }
                        // Unlike applyTabStyles, the decorator runs after the text styling here,
                        // so its changes to a TextView tab are kept.
                        if (PagerSlidingTabStrip.getTabDecoratorOf(ownerRef) != null) {
                            CustomTabDecorator tabDecoratorOf = PagerSlidingTabStrip.getTabDecoratorOf(ownerRef);
                            boolean isSelected = i == position;
                            tabDecoratorOf.decorateTab(i, isSelected, tabAt);
                        }
                    }
                }
            }
        }

        /**
         * In fade mode, tracks drag direction and cross-fades the two tabs around the drag without
         * scrolling the strip. Otherwise, scrolls the strip in step with the drag and redraws the
         * indicator.
         */
        @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
        public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            PagerSlidingTabStrip ownerRef = PagerSlidingTabStrip.this;
            int width = 0;
            if (ownerRef.externalPageChangeListener != null) {
                ownerRef.externalPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
            PagerSlidingTabStrip.setSelectedPositionOf(ownerRef, position);
            PagerSlidingTabStrip.setPositionOffsetOf(ownerRef, positionOffset);
            if (PagerSlidingTabStrip.isFadeEnabledOf(ownerRef)) {
                // A drag starting from rest records the pager's item. If the left page of the drag
                // is that item, the user is heading to the next page (GOING_RIGHT); otherwise to
                // the previous one.
                if (PagerSlidingTabStrip.getScrollStateOf(ownerRef) == State.IDLE && positionOffset > 0.0f) {
                    PagerSlidingTabStrip.setScrollStartPositionOf(ownerRef, PagerSlidingTabStrip.getViewPagerOf(ownerRef).getCurrentItem());
                    PagerSlidingTabStrip.setScrollStateOf(ownerRef, position == PagerSlidingTabStrip.getScrollStartPositionOf(ownerRef) ? State.GOING_RIGHT : State.GOING_LEFT);
                }
                // Once the drag crosses a page boundary, the left page of the drag changes, and
                // the direction is flipped to match.
                boolean approxAtStart = position == PagerSlidingTabStrip.getScrollStartPositionOf(ownerRef);
                if (PagerSlidingTabStrip.getScrollStateOf(ownerRef) == State.GOING_RIGHT && !approxAtStart) {
                    PagerSlidingTabStrip.setScrollStateOf(ownerRef, State.GOING_LEFT);
                } else if (PagerSlidingTabStrip.getScrollStateOf(ownerRef) == State.GOING_LEFT && approxAtStart) {
                    PagerSlidingTabStrip.setScrollStateOf(ownerRef, State.GOING_RIGHT);
                }
                float fadeOffset;
                // Offsets below 0.0001 count as exactly 0. That resets the state to IDLE, and
                // updateTabFade then settles the tab at position.
                if (PagerSlidingTabStrip.isOffsetNearZero(ownerRef, positionOffset)) {
                    fadeOffset = 0.0f;
                } else {
                    fadeOffset = positionOffset;
                }
                View leftTab = PagerSlidingTabStrip.getTabsContainerOf(ownerRef).getChildAt(position);
                View rightTab = PagerSlidingTabStrip.getTabsContainerOf(ownerRef).getChildAt(position + 1);
                if (fadeOffset == 0.0f) {
                    PagerSlidingTabStrip.setScrollStateOf(ownerRef, State.IDLE);
                }
                if (PagerSlidingTabStrip.needsFadeUpdateOf(ownerRef)) {
                    ownerRef.updateTabFade(leftTab, rightTab, fadeOffset, position);
                }
            } else {
                // Example: a 200 px tab and offset 0.25 make the strip scroll 50 px past the tab's
                // centre position.
                View childView = PagerSlidingTabStrip.getTabsContainerOf(ownerRef).getChildAt(position);
                if (childView != null) {
                    width = childView.getWidth();
                }
                PagerSlidingTabStrip.scrollToTab(ownerRef, position, (int) (((float) width) * positionOffset));
                ownerRef.invalidate();
            }
            if (ownerRef.pageChangeListener != null) {
                ownerRef.pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        /**
         * Order matters: currentPage is read as the previous page before it is overwritten, the
         * tabs are restyled and scrolled, listeners learn (previous, new), and then the arrow
         * moves from the old tab to the new one.
         */
        @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
        public final void onPageSelected(int position) {
            PagerSlidingTabStrip ownerRef = PagerSlidingTabStrip.this;
            if (ownerRef.externalPageChangeListener != null) {
                ownerRef.externalPageChangeListener.onPageSelected(position);
            }
            this.previousPosition = PagerSlidingTabStrip.getCurrentPageOf(ownerRef);
            PagerSlidingTabStrip.setCurrentPageOf(ownerRef, position);
            selectTab(position);
            PagerSlidingTabStrip.scrollToTab(ownerRef, position, 0);
            if (ownerRef.pageChangeListener != null) {
                ownerRef.pageChangeListener.onTabChanged(this.previousPosition, position);
            }
            if (PagerSlidingTabStrip.getViewPagerOf(ownerRef).getAdapter() != null && (PagerSlidingTabStrip.getViewPagerOf(ownerRef).getAdapter() instanceof NewSytleTabProviderV80)) {
                NewSytleTabProviderV80 adapter = (NewSytleTabProviderV80) PagerSlidingTabStrip.getViewPagerOf(ownerRef).getAdapter();
                View tabViewWithTag;
                // Only the newly selected tab gains the arrow. The old tab's arrow is cleared only
                // when the new tab has no arrow of its own.
                if (adapter.hasTabArrow(position)) {
                    if (PagerSlidingTabStrip.getTabsContainerOf(ownerRef) != null && position < PagerSlidingTabStrip.getTabsContainerOf(ownerRef).getChildCount()) {
                        tabViewWithTag = PagerSlidingTabStrip.getTabsContainerOf(ownerRef).getChildAt(position).findViewWithTag("TextView_" + position);
                        if (tabViewWithTag != null && (tabViewWithTag instanceof TextView)) {
                            TextView tab = (TextView) tabViewWithTag;
                            Drawable drawable = PagerSlidingTabStrip.getTabContextOf(ownerRef).getResources().getDrawable(R.drawable.i0);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            tab.setCompoundDrawables(null, null, drawable, null);
                            tab.setCompoundDrawablePadding(5);
                        }
                    }
                } else if (adapter.hasTabArrow(this.previousPosition) && PagerSlidingTabStrip.getTabsContainerOf(ownerRef) != null
                        && this.previousPosition < PagerSlidingTabStrip.getTabsContainerOf(ownerRef).getChildCount()) {
                    tabViewWithTag = PagerSlidingTabStrip.getTabsContainerOf(ownerRef).getChildAt(this.previousPosition).findViewWithTag("TextView_" + this.previousPosition);
                    if (tabViewWithTag != null && (tabViewWithTag instanceof TextView)) {
                        ((TextView) tabViewWithTag).setCompoundDrawables(null, null, null, null);
                    }
                }
            }
            ownerRef.invalidate();
        }

        @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
        public final void onPageScrollStateChanged(int state) {
            PagerSlidingTabStrip ownerRef = PagerSlidingTabStrip.this;
            MLog.logInfo("PagerSlidingTabStrip", "[onPageScrollStateChanged] position = " + PagerSlidingTabStrip.getViewPagerOf(ownerRef).getCurrentItem() + ", state = " + state);
            if (ownerRef.externalPageChangeListener != null) {
                ownerRef.externalPageChangeListener.onPageScrollStateChanged(state);
            }
            // State 0 is ViewPager.SCROLL_STATE_IDLE. With the fade effect on, settling re-enables
            // fade updates and fade mode and snaps every tab to its final look for the pager's
            // item.
            if (PagerSlidingTabStrip.isUseFadeEffectOf(ownerRef) && state == 0) {
                PagerSlidingTabStrip.enableFadeUpdate(ownerRef);
                selectTab(PagerSlidingTabStrip.getViewPagerOf(ownerRef).getCurrentItem());
                PagerSlidingTabStrip.enableFade(ownerRef);
            }
            if (ownerRef.pageChangeListener != null) {
                ownerRef.pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    private int measureTextHeight(String text) {
        return TextSizeUtil.getTextBounds(text, this.textSize).height();
    }

    /**
     * Null or empty text gives an empty Rect. If filtering fails, the error is logged and the
     * unfiltered text is measured.
     */
    private Rect measureTextBounds(String text) {
        if (TextUtils.isEmpty(text)) {
            return new Rect();
        }
        try {
            text = StringUtils.filterText(text);
        } catch (Exception e) {
            MLog.logDebugMessage("PagerSlidingTabStrip", "getTextWidth text filter err = " + e.getMessage());
        }
        return TextSizeUtil.getTextBounds(text, this.textSize);
    }

    /**
     * Defaults below are written in dp or sp and converted to pixels further down. Then
     * android:textSize and android:textColor are read, then the widget's own attributes, and
     * applyStyleDefaults may override some of them. Finally the container is created and added as
     * the scroll view's only child.
     */
    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.tabViews = new ArrayList();
        this.indicatorColor = -30464;
        this.underlineColor = -8960;
        this.dividerColor = -259;
        this.smoothScrollEnabled = false;
        this.tabsShouldExpand = false;
        this.dividersEnabled = false;
        this.allCaps = false;
        this.slidingEnabled = true;
        this.indicatorHeight = 3;
        this.underlineHeight = 0;
        this.dividerPadding = 12;
        this.tabPaddingLeftRight = 16;
        this.indicatorInset = 5;
        this.dividerWidth = 1;
        this.lineBottomPadding = 4;
        this.indicatorWidth = 18;
        this.indicatorRadiusX = 2.0f;
        this.indicatorRadiusY = 2.0f;
        this.textSize = 16;
        this.pressTextSize = 16;
        this.newStyleSelectedTextSize = 20.0f;
        this.newStyleNormalTextSize = 15.0f;
        this.newStyleIndicatorHeight = 2.0f;
        this.textColor = -6710887;
        this.normalTextColor = -6710887;
        this.pressTextColor = -14869219;
        this.selectedPosition = 0;
        this.positionOffset = 0.0f;
        this.currentPage = 0;
        this.typeface = null;
        this.typefaceStyle = 0;
        this.lastScrollX = 0;
        this.centerTabLayout = false;
        this.tabBackgroundRes = R.drawable.o0;
        this.fadeEnabled = false;
        this.useFadeEffect = false;
        this.scrollOffsetFixed = false;
        this.newStyle = false;
        this.compactNewStyle = false;
        this.drawIndicator = true;
        this.badgeEnabled = true;
        this.useTextWidthIndicator = false;
        this.needsFadeUpdate = true;
        this.indicatorLengthFetcher = new IndicatorSizeFetcher() {
            @Override // com.yy.mobile.framework.ui.widget.pager.PagerSlidingTabStrip.IndicatorSizeFetcher
            public float getIndicatorSize(int tabIndex) {
                // Default indicator length: 14 in unit 2 (SP), converted to pixels with the
                // current display metrics.
                return TypedValue.applyDimension(2, 14.0f, PagerSlidingTabStrip.this.getResources().getDisplayMetrics());
            }
        };
        this.textWidthFetcher = new IndicatorSizeFetcher() {
            @Override // com.yy.mobile.framework.ui.widget.pager.PagerSlidingTabStrip.IndicatorSizeFetcher
            public float getIndicatorSize(int tabIndex) {
                PagerSlidingTabStrip strip = PagerSlidingTabStrip.this;
                // Uses the title's measured width; icon tabs and empty titles measure 0 and fall
                // back to the 14sp default.
                float s = PagerSlidingTabStrip.getTabBounds(strip, tabIndex).width();
                if (s > 0.0f) {
                    return s;
                }
                return TypedValue.applyDimension(2, 14.0f, strip.getResources().getDisplayMetrics());
            }
        };
        this.zoomMax = 0.2f;
        this.lastFadePosition = 0;
        this.pageListener = new PageListener();
        this.context = context;
        setFillViewport(true);
        setWillNotDraw(false);
        this.tabsContainer = new LinearLayout(context);
        this.tabsContainer.setOrientation(0);
        this.tabsContainer.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Screen width in pixels, so an unfixed strip keeps tabs centred around half the screen
        // width.
        this.scrollOffset = ResolutionUtils.getScreenWidth(context);
        // Unit 1 is DIP and unit 2 is SP; the constructor's dp and sp defaults become pixels here,
        // before attributes can replace them.
        this.indicatorWidth = (int) TypedValue.applyDimension(1, (float) this.indicatorWidth, dm);
        this.indicatorHeight = (int) TypedValue.applyDimension(1, (float) this.indicatorHeight, dm);
        this.underlineHeight = (int) TypedValue.applyDimension(1, (float) this.underlineHeight, dm);
        this.dividerPadding = (int) TypedValue.applyDimension(1, (float) this.dividerPadding, dm);
        this.tabPaddingLeftRight = (int) TypedValue.applyDimension(1, (float) this.tabPaddingLeftRight, dm);
        this.indicatorInset = (int) TypedValue.applyDimension(1, (float) this.indicatorInset, dm);
        this.dividerWidth = (int) TypedValue.applyDimension(1, (float) this.dividerWidth, dm);
        this.textSize = (int) TypedValue.applyDimension(2, (float) this.textSize, dm);
        this.pressTextSize = (int) TypedValue.applyDimension(2, (float) this.pressTextSize, dm);
        this.lineBottomPadding = (int) TypedValue.applyDimension(1, (float) this.lineBottomPadding, dm);
        this.indicatorRadiusX = (float) ((int) TypedValue.applyDimension(1, this.indicatorRadiusX, dm));
        this.indicatorRadiusY = (float) ((int) TypedValue.applyDimension(1, this.indicatorRadiusY, dm));
        // textSize and pressTextSize both read android:textSize at index 0; textColor reads
        // android:textColor at index 1.
        TypedArray a = context.obtainStyledAttributes(attrs, TEXT_ATTRS);
        this.textSize = a.getDimensionPixelSize(0, this.textSize);
        this.pressTextSize = a.getDimensionPixelSize(0, this.pressTextSize);
        this.textColor = a.getColor(1, this.textColor);
        this.normalTextColor = this.textColor;
        a.recycle();
        TypedArray a2 = context.obtainStyledAttributes(attrs, R.styleable.l1);
        this.newStyle = a2.getBoolean(R.styleable.z1, false);
        this.compactNewStyle = a2.getBoolean(R.styleable.u1, false);
        this.useTextWidthIndicator = a2.getBoolean(R.styleable.t1, false);
        this.indicatorColor = a2.getColor(R.styleable.r1, this.indicatorColor);
        // underlineColor always comes from a colour resource, not from an attribute, so it is the
        // colour onDraw paints the indicator with.
        this.underlineColor = context.getResources().getColor(R.color.Z2);
        this.dividerColor = a2.getColor(R.styleable.n1, this.dividerColor);
        this.indicatorHeight = a2.getDimensionPixelSize(R.styleable.s1, this.indicatorHeight);
        this.indicatorWidth = a2.getDimensionPixelSize(R.styleable.w1, this.indicatorWidth);
        this.underlineHeight = a2.getDimensionPixelSize(R.styleable.N1, this.underlineHeight);
        this.dividerPadding = a2.getDimensionPixelSize(R.styleable.o1, this.dividerPadding);
        this.tabPaddingLeftRight = a2.getDimensionPixelSize(R.styleable.H1, this.tabPaddingLeftRight);
        this.indicatorInset = a2.getDimensionPixelSize(R.styleable.v1, this.indicatorInset);
        this.tabBackgroundRes = a2.getResourceId(R.styleable.F1, this.tabBackgroundRes);
        this.tabsShouldExpand = a2.getBoolean(R.styleable.C1, this.tabsShouldExpand);
        this.dividersEnabled = a2.getBoolean(R.styleable.p1, this.dividersEnabled);
        this.allCaps = a2.getBoolean(R.styleable.I1, this.allCaps);
        this.smoothScrollEnabled = a2.getBoolean(R.styleable.E1, this.smoothScrollEnabled);
        this.textSize = a2.getDimensionPixelSize(R.styleable.L1, this.textSize);
        this.pressTextSize = a2.getDimensionPixelSize(R.styleable.A1, this.pressTextSize);
        this.lineBottomPadding = a2.getDimensionPixelSize(R.styleable.x1, this.lineBottomPadding);
        this.centerTabLayout = a2.getBoolean(R.styleable.m1, false);
        this.textColor = a2.getColor(R.styleable.J1, this.textColor);
        this.normalTextColor = this.textColor;
        this.pressTextColor = a2.getColor(R.styleable.K1, this.pressTextColor);
        this.badgeEnabled = a2.getBoolean(R.styleable.y1, this.badgeEnabled);
        this.drawIndicator = a2.getBoolean(R.styleable.D1, this.drawIndicator);
        // Runs after the attributes are read, so new style overrides the XML text colour,
        // indicator height and bottom padding.
        applyStyleDefaults();
        // In compact style, the XML text colour and bottom padding are read again, so they win
        // over the new-style defaults just applied.
        if (this.compactNewStyle) {
            this.textColor = a2.getColor(R.styleable.J1, this.textColor);
            this.normalTextColor = this.textColor;
            this.lineBottomPadding = a2.getDimensionPixelSize(R.styleable.x1, this.lineBottomPadding);
        }
        a2.recycle();
        this.indicatorRect = new RectF();
        this.indicatorPaint = new Paint();
        this.indicatorPaint.setAntiAlias(true);
        this.indicatorPaint.setStyle(Paint.Style.FILL);
        this.dividerPaint = new Paint();
        this.dividerPaint.setAntiAlias(true);
        this.dividerPaint.setStrokeWidth((float) this.dividerWidth);
        // Captured once here; onDraw uses this value rather than the current padding.
        this.basePaddingLeft = getPaddingLeft();
        this.wrapTabParams = new LinearLayout.LayoutParams(-2, -1);
        // Weight 1 with WRAP_CONTENT width shares spare width among expanded tabs.
        this.weightedTabParams = new LinearLayout.LayoutParams(-2, -1, 1.0f);
        this.matchTabParams = new LinearLayout.LayoutParams(-1, -1);
        if (this.locale == null) {
            this.locale = getResources().getConfiguration().locale;
        }
        // Gravity 17 (CENTER) centres the tabs when they are narrower than the strip.
        if (this.centerTabLayout) {
            this.tabsContainer.setGravity(17);
        }
        addView(this.tabsContainer);
    }

    /**
     * Uses a tolerance because positionOffset is a float that may stop just short of 0.
     */
    private boolean isNearZero(float value) {
        return Math.abs(value) < 0.0001;
    }

    // Cross-fades (or resizes in new style) the two tabs around the current scroll position
    public void updateTabFade(View tabA, View tabB, float progress, int tabAIndex) {
        // In new style, the two tabs' text sizes change with progress while dragging. In fading
        // mode, the layers cross-fade: at progress 0.3 the left tab shows normal 0.3 and selected
        // 0.7, and the right tab normal 0.7 and selected 0.3. When idle, the tab at tabAIndex is
        // fixed as selected and the previously settled tab is reset.
        int count;
        Objects.toString(this.scrollState);
        if (this.newStyle) {
            count = this.tabViews.size();
            if (this.scrollState != State.IDLE) {
                if (!(tabA == null || count == 0 || count < tabAIndex)) {
                    animateTextSize(this.tabViews.get(tabAIndex).get(TAB_NORMAL_KEY), 1.0f - progress);
                }
                if (!(tabB == null || count == 0 || count < tabAIndex + 1)) {
                    animateTextSize(this.tabViews.get(tabAIndex + 1).get(TAB_NORMAL_KEY), progress);
                }
            } else if (count != 0 && count > tabAIndex) {
                setNewStyleTextSelected(this.tabViews.get(tabAIndex).get(TAB_NORMAL_KEY));
                int i = this.lastFadePosition;
                if (i != tabAIndex) {
                    setNewStyleTextNormal(this.tabViews.get(i).get(TAB_NORMAL_KEY));
                    this.lastFadePosition = tabAIndex;
                }
            }
        } else {
            count = this.tabViews.size();
            if (this.scrollState != State.IDLE) {
                if (!(tabA == null || count == 0 || count < tabAIndex)) {
                    this.tabViews.get(tabAIndex).get(TAB_NORMAL_KEY).setAlpha(progress);
                    this.tabViews.get(tabAIndex).get(TAB_SELECTED_KEY).setAlpha(1.0f - progress);
                }
                if (tabB != null && count != 0 && count >= tabAIndex + 1) {
                    this.tabViews.get(tabAIndex + 1).get(TAB_NORMAL_KEY).setAlpha(1.0f - progress);
                    this.tabViews.get(tabAIndex + 1).get(TAB_SELECTED_KEY).setAlpha(progress);
                }
            } else if (tabA != null && count != 0 && count >= tabAIndex) {
                this.tabViews.get(tabAIndex).get(TAB_NORMAL_KEY).setAlpha(0.0f);
                this.tabViews.get(tabAIndex).get(TAB_SELECTED_KEY).setAlpha(1.0f);
                int i2 = this.lastFadePosition;
                if (!(i2 == tabAIndex || i2 >= count)) {
                    this.tabViews.get(i2).get(TAB_NORMAL_KEY).setAlpha(1.0f);
                    this.tabViews.get(this.lastFadePosition).get(TAB_SELECTED_KEY).setAlpha(0.0f);
                    this.lastFadePosition = tabAIndex;
                }
            }
        }
        invalidate();
    }

    /**
     * The value is stored as given, without any unit conversion.
     */
    public void setScrollOffset(int scrollOffsetDp) {
        this.scrollOffset = scrollOffsetDp;
        invalidate();
    }

    public static Rect getTabBounds(PagerSlidingTabStrip ref, int idx) {
        return ref.getTabTextBounds(idx);
    }

    public void setZoomMax(float zoomMax2) {
        this.zoomMax = zoomMax2;
    }

    public static void setNewStyleNormalText(PagerSlidingTabStrip ref, TextView tv) {
        ref.setNewStyleTextNormal(tv);
    }

    public static void setNewStyleSelectedText(PagerSlidingTabStrip ref, TextView tv) {
        ref.setNewStyleTextSelected(tv);
    }

    /**
     * Style 0 is Typeface.NORMAL and size unit 1 is DIP.
     */
    private void setNewStyleTextNormal(TextView tv) {
        tv.setTextSize(1, this.newStyleNormalTextSize);
        tv.setTypeface(null, 0);
        tv.setTextColor(this.normalTextColor);
    }

    /**
     * Compact style colours the selected text with pressTextColor. The other new style uses
     * textColor, which applyStyleDefaults set from a resource.
     */
    private void setNewStyleTextSelected(TextView tv) {
        tv.setTextSize(1, this.newStyleSelectedTextSize);
        tv.setTypeface(null, 1);
        if (this.compactNewStyle) {
            tv.setTextColor(this.pressTextColor);
        } else {
            tv.setTextColor(this.textColor);
        }
    }

    /**
     * Selection here follows currentPage, not selectedPosition. New-style tabs change size, weight
     * and colour; fading tabs swap layer alphas.
     */
    private void applyNewStyleTabs() {
        for (int i = 0; i < this.tabCount; i++) {
            if (this.tabsContainer.getChildAt(i) != null && !this.tabViews.isEmpty()) {
                if (i == this.currentPage) {
                    if (this.newStyle) {
                        TextView tv = this.tabViews.get(i).get(TAB_NORMAL_KEY);
                        Objects.toString(tv.getText());
                        setNewStyleTextSelected(tv);
                    } else {
                        this.tabViews.get(i).get(TAB_NORMAL_KEY).setAlpha(0.0f);
                        this.tabViews.get(i).get(TAB_SELECTED_KEY).setAlpha(1.0f);
                    }
                } else if (this.newStyle) {
                    TextView tv2 = this.tabViews.get(i).get(TAB_NORMAL_KEY);
                    Objects.toString(tv2.getText());
                    setNewStyleTextNormal(tv2);
                } else {
                    this.tabViews.get(i).get(TAB_NORMAL_KEY).setAlpha(1.0f);
                    this.tabViews.get(i).get(TAB_SELECTED_KEY).setAlpha(0.0f);
                }
            }
        }
    }

    /**
     * New style forces fade mode and a 2dp indicator with no bottom padding. Compact style then
     * sets both text sizes to 18 and the indicator to 4dp, so compact tabs do not change size when
     * selected.
     */
    private void applyStyleDefaults() {
        if (this.newStyle) {
            this.fadeEnabled = true;
            this.textColor = getResources().getColor(R.color.t0);
            this.indicatorHeight = DimensUtils.dp2px(getContext(), this.newStyleIndicatorHeight);
            this.lineBottomPadding = 0;
        }
        if (!this.compactNewStyle) {
            return;
        }
        this.newStyleSelectedTextSize = 18.0f;
        this.newStyleNormalTextSize = 18.0f;
        this.indicatorHeight = DimensUtils.dp2px(getContext(), 4.0f);
    }

    /**
     * Called with the position, whether that tab is selected, and the tab view, during each
     * styling pass.
     */
    public interface CustomTabDecorator {
        void decorateTab(int i, boolean z, View view);
    }

    /**
     * Supplies a full tab view per position. Text, label and styling updates then leave these tabs
     * alone, apart from the decorators.
     */
    public interface CustomTabProvider {
        View getCustomTabView(int i);
    }

    public interface CustomTabUpdateTextDecorator {
        void decorateTabText(int i, String str, int i2, View view);
    }

    /**
     * Adapters with this interface get arrow tabs in new style and enable onTabSelectedV80
     * callbacks.
     */
    public interface NewSytleTabProviderV80 {
        boolean isTabVisible(int i);

        boolean hasTabArrow(int i);
    }

    public interface OnClickCallBack {
        void onTabClick(int position);
    }

    /**
     * Returning true consumes the tap; it receives the tab view, the tapped position and the
     * current item.
     */
    public interface OnTabClickInterceptor {
        boolean onInterceptTabClick(View view, int i, int i2);
    }

    public interface OnTabClickListener {
        void onTabSelected(int tabIndex, int oldTabIndex);
    }

    public interface OnTabClickListenerV80 {
        void onTabSelectedV80(View tab, int tabIndex, int oldTabIndex);
    }

    public interface IconTabProvider {
        int getTabIconRes(int i);
    }

    /**
     * Drag direction in fade mode; GOING_RIGHT means moving from the starting page toward the next
     * one.
     */
    public enum State {
        IDLE,
        GOING_LEFT,
        GOING_RIGHT
    }

    /**
     * Notified after the strip's own handling of each pager event.
     */
    public interface SlidingTabListener {
        void onTabChanged(int previousTabIndex, int currentTabIndex);

        void onPageScrollStateChanged(int state);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
    }
}
