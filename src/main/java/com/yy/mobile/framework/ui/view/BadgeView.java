/*
 * Draws a small rounded counter or dot over another view by placing itself in a FrameLayout beside
 * that view, wrapping the view in a new FrameLayout when its parent is some other ViewGroup. Every
 * text change passes through the overridden setText, which sets visibility from two flags: shown,
 * changed by setIsShow and the show methods, and hideOnNull, which hides null or "0" text. The
 * count is stored only as the text and is read back by parsing it. Margin and gravity methods work
 * on FrameLayout.LayoutParams, which init installs when no such params exist.
 */
package com.yy.mobile.framework.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabWidget;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatTextView;

import com.yy.mobile.framework.R;
import com.yy.mobile.util.ColorUtil;

/**
 * Badge shown on top of a target view, displaying a count or a dot.
 */
public class BadgeView extends AppCompatTextView {
	/** Badge positions */

    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_TOP_LEFT = 1;

    /**
     * When true, setText hides the badge for null text or text equal to "0"; the empty text of dot
     * mode still shows.
     */
    private boolean hideOnNull = true;

    /**
     * Master switch that hides the badge whatever its text; change it through setIsShow so
     * visibility is refreshed.
     */
    private boolean shown = true;

    /**
     * Only stored and returned; nothing in this class reads it.
     */
    private int priority = 1;

	public BadgeView(Context context) {
		this(context, null);
	}

	public BadgeView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public BadgeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/************************
	 * 		Settings
	 ***********************/

    public void decrementBadgeCount(int offset) {
        // Negates the offset, so decrementBadgeCount(2) on a count of 5 yields 3.
        incrementBadgeCount(-offset);
    }

	/** Add offset to the current count. */
    public void incrementBadgeCount(int offset) {
        // Null when the text is not a plain integer, such as the empty text of dot mode.
        Integer badgeCount = getBadgeCount();
        if (badgeCount == null) {
            // With no readable count the offset becomes the count, so incrementing a dot by 1
            // shows "1". setBadgeCount also sets shown, so incrementing reveals a badge hidden by
            // setIsShow(false).
            setBadgeCount(offset);
        } else {
            // A result of 0 hides the badge while hideOnNull is set, e.g. 2 + (-2).
            setBadgeCount(badgeCount + offset);
        }
    }

    /************************
     * 		Configurations
     ***********************/

	private int dipToPx(float dip) {
		float d = getContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 before the truncating cast rounds to the nearest pixel: at density 3.0, 0.5dp
		// gives 2.0 and becomes 2.
		return (int) (dip * d + 0.5f);
	}

	/** Find the BadgeView under viewGroup. */
	public static BadgeView findBadgeView(ViewGroup viewGroup) {
		// Only a FrameLayout is searched, since setTargetView puts the badge in one; the first
		// BadgeView child is returned, and any other group gives null.
		if (viewGroup instanceof FrameLayout) {
			for (int i = 0, size = viewGroup.getChildCount(); i < size; i++) {
				View view = viewGroup.getChildAt(i);
				if (view instanceof BadgeView) {
					return (BadgeView) view;
				}
			}
		}
		return null;
	}

	private void init() {
		// Keeps FrameLayout params already present, otherwise pins the badge to the top right
		// corner; the getters and margin setters below cast to this type.
		if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
			setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
		}
		// Every badge gets the same id, so findViewById on a shared ancestor returns only the
		// first one it meets.
		setId(R.id.badge_view);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setPadding(dipToPx(4), dipToPx(0.5f), dipToPx(4), dipToPx(0.5f));

		// Not clickable or focusable, so touches over the badge are not consumed by it.
		setClickable(false);
		setFocusable(false);

		//默认背景
		setCornerBackground(9.0F, ColorUtil.parseColorOrBlack("#FA3F45"));
		setGravity(Gravity.CENTER);
		setHideOnNull(true);
		// Starts as "0", which hideOnNull turns into a hidden badge until a nonzero count or a dot
		// is shown.
		setBadgeCount(0);
	}

	public Integer getBadgeCount() {
		if (getText() == null) {
			return null;
		}
		String text = getText().toString();
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public int getBadgeGravity() {
		// Throws ClassCastException if the params were replaced by a type other than
		// FrameLayout.LayoutParams.
		return ((FrameLayout.LayoutParams) getLayoutParams()).gravity;
	}

	public int[] getBadgeMargin() {
		// Order is left, top, right, bottom, in pixels.
		int[] margin = new int[4];
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		margin[0] = params.leftMargin;
		margin[1] = params.topMargin;
		margin[2] = params.rightMargin;
		margin[3] = params.bottomMargin;
		return margin;
	}

    public int getPriority() {
        return priority;
    }

    /** Whether the badge hides when its text is null or "0". */
    public boolean isHideOnNull() {
        return hideOnNull;
    }

    /************************
     * 		Customizable Elements
     ***********************/

    public void setCornerBackground(float radiusDp, int color) {
        // The radius is rounded to whole pixels; the eight entries are x and y radii for the four
        // corners, and the null inner arguments give a filled shape.
        float radiusPx = dipToPx(radiusDp);
        float[] radiuses = new float[]{radiusPx, radiusPx, radiusPx, radiusPx,
                radiusPx, radiusPx, radiusPx, radiusPx};
        RoundRectShape shape = new RoundRectShape(radiuses, null, null);
        ShapeDrawable sd = new ShapeDrawable(shape);
        sd.getPaint().setColor(color);
        setBackground(sd);
    }

    /** Set the badge's margins in dp */
    public void setBadgeMarginDp(int leftMargin, int topMargin, int rightMargin,
            int bottomMargin) {
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) getLayoutParams();
        p.leftMargin = dipToPx(leftMargin);
        p.topMargin = dipToPx(topMargin);
        p.rightMargin = dipToPx(rightMargin);
        p.bottomMargin = dipToPx(bottomMargin);
        setLayoutParams(p);
    }

	/** Set the badge's margins in pixels. */
    public void setMarginsPx(int leftMargin, int topMargin, int rightMargin,
            int bottomMargin) {
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) getLayoutParams();
        p.leftMargin = leftMargin;
        p.topMargin = topMargin;
        p.rightMargin = rightMargin;
        p.bottomMargin = bottomMargin;
        setLayoutParams(p);
    }

    public void setTargetTab(TabWidget tabHost, int index) {
        setTargetView(tabHost.getChildTabViewAt(index));
    }

    public void showWithText(String text, boolean show)
    {
        // Runs first so hiding takes effect; with show false the text and size limits stay as they
        // were.
        setIsShow(show);
        if (show == true)
        {
            // reset the size limits left by dot mode.
            setMaxHeight(Integer.MAX_VALUE);
            setMinHeight(0);
            setMaxWidth(Integer.MAX_VALUE);
            setMinWidth(0);
            setText(text);
        }
    }

    public void showAsDot(boolean show) {
        setIsShow(show);
        if (show == true) {
            // Empty text is not "0", so the dot stays visible under hideOnNull.
            setText("");
            // setHeight and setWidth fix both minimum and maximum size, which is why the text
            // methods reset those limits.
            setHeight(dipToPx(6));
            setWidth(dipToPx(6));
        }
    }

	public void setBackgroundWithBorder(@DrawableRes int res)
	{
        setBackground(getResources().getDrawable(res));
	}

	public void setBadgeCount(int count) {
        setIsShow(true);
        // reset the size limits left by dot mode.
        setMaxHeight(Integer.MAX_VALUE);
        setMinHeight(0);
        setMaxWidth(Integer.MAX_VALUE);
        setMinWidth(0);
        setText(String.valueOf(count));
    }

	/** Set the badge's position */
	public void setBadgeGravity(int gravity) {
		FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) getLayoutParams();
		p.gravity = gravity;
		setLayoutParams(p);
	}

	/** Set the badge's margins in dp on each side */
	public void setBadgeMargin(int margin) {
		setBadgeMarginDp(margin, margin, margin, margin);
	}

    public void setHideOnNull(boolean hideOnNull) {
        this.hideOnNull = hideOnNull;
		// Reruns setText on the current text so the new flag applies at once.
		setText(getText());
    }

    public void setIsShow(boolean bShown) {
        // Visibility is recomputed only when the flag actually changes.
        if (this.shown != bShown) {
            this.shown = bShown;
            // update visibility.
            setText(getText());
        }
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

	/** Set the view which the badge will watch. */
	public void setTargetView(View target)
	{
		// Detaches from any earlier place first, so the badge sits in at most one parent; a null
		// target just leaves it detached.
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		
		if (target == null) {
			return;
		}

		// Added last, so it is drawn above the target and placed by its own gravity and margins.
		if (target.getParent() instanceof FrameLayout) {
			((FrameLayout) target.getParent()).addView(this);
		} else if (target.getParent() instanceof ViewGroup) {
			// use a new FrameLayout container for adding badge
			ViewGroup parentContainer = (ViewGroup) target.getParent();
			// Read before removal so the wrapper takes the target's exact slot among its siblings.
			int groupIndex = parentContainer.indexOfChild(target);
			// A view can have only one parent, so the target must leave parentContainer before
			// badgeContainer can take it.
			parentContainer.removeView(target);
			FrameLayout badgeContainer = new FrameLayout(getContext());
			ViewGroup.LayoutParams parentParams = target.getLayoutParams();
			// The wrapper takes over the target's old params, occupying the place the target had.
			badgeContainer.setLayoutParams(parentParams);
            // the target fills the new container
			target.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			parentContainer.addView(badgeContainer, groupIndex, parentParams);
			badgeContainer.addView(target);
			badgeContainer.addView(this);
		} else if (target.getParent() == null) {
			// A target with no parent gets no badge; only an error is logged.
			Log.e(getClass().getSimpleName(), "ParentView is needed");
		}
	}

    /************************
     * 	Overridden Methods and Callbacks
     ***********************/

    @Override
	public void setText(CharSequence text, BufferType type) {
        // setText(CharSequence) also lands here, so visibility always follows the current flags
        // and text; shown takes priority over hideOnNull.
        if (shown == false) {
            setVisibility(GONE);
        } else if (isHideOnNull() && (text == null || text.toString().equalsIgnoreCase("0"))) {
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
		}
		super.setText(text, type);
	}

}
