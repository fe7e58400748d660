/*
 * After its XML children are inflated, appends a status strip aligned to the bottom and then a
 * full-size stub view. The strip's text, action and progress views are looked up once and shared
 * by the show methods, which switch them between loading, error and complete states. Before
 * onFinishInflate runs those references are null, and the null checks make most methods do
 * nothing.
 */
package com.yy.mobile.framework.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yy.mobile.framework.R;

/**
 * Loading, 加载失败等状态切换布局
 */
public class StatusLayout extends RelativeLayout {
	private TextView statusText;
	private View actionView;
	private View progressView;

	public StatusLayout(Context context) {
		super(context);
	}

    public StatusLayout(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
	}

	public StatusLayout(Context ctx, AttributeSet attrs, int defStyle) {
		super(ctx, attrs, defStyle);
	}

	//最上面那个Loading布局
	private void initViews() {
		// Inflated without a parent, so the layout's root params are replaced by those built here.
		View statuview = LayoutInflater.from(getContext()).inflate(R.layout.layout_status, null);
		LayoutParams lp = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The rule comes from getAlignMode, so a subclass can override it to move the strip.
		lp.addRule(getAlignMode());
		statuview.setVisibility(View.GONE);
		// Starts hidden and is added after the XML children.
		addView(statuview, getChildCount(), lp);
		statusText = findViewById(R.id.status_text);
		actionView = findViewById(R.id.status_action);
		progressView = findViewById(R.id.status_progress);
	}

	public int getAlignMode() {
		return RelativeLayout.ALIGN_PARENT_BOTTOM;
	}

	private void addContentView() {
		View stubView = LayoutInflater.from(getContext()).inflate(R.layout.layout_status_stub, null);
		LayoutParams lp = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Added after the strip and fills the whole layout.
		addView(stubView, getChildCount(), lp);
	}

    public static View getActionView(StatusLayout layout) {
        return layout.actionView;
    }

    public void hideActionView() {
		if (actionView != null) {
			actionView.setVisibility(View.GONE);
		}
	}

	public void showLoadComplete() {
		if(statusText != null) {
			statusText.setText("加载完成...");

		}
		if(this.actionView != null) {
            // Hides the action view 300 ms later, fetching it again when the delay ends.
            this.actionView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(getActionView(StatusLayout.this) != null) {
                        getActionView(StatusLayout.this).setVisibility(View.GONE);
                    }
                }
            }, 300);
		}

	}

	public void showError(int errorId, View.OnClickListener listener) {
		if (statusText == null) {
			return;
		}
		// Zero or negative ids fall back to the generic status_error string.
		if (errorId  <= 0) {
			errorId = R.string.status_error;
		}
		String message = getContext().getString(errorId);
		statusText.setText(message);
		// Assumes actionView and progressView were found together with statusText; clicks on the
		// action view go to the listener.
		actionView.setOnClickListener(listener);
		progressView.setVisibility(View.GONE);
		actionView.setVisibility(View.VISIBLE);
	}

	public void showLoading() {
		if (statusText != null) {
			statusText.setText(getContext().getString(R.string.status_loading));
		}
		if (progressView != null) {
			progressView.setVisibility(View.VISIBLE);
		}
		if (actionView != null) {
			// Clears any listener left by showError.
			actionView.setOnClickListener(null);
			actionView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		// Strip first, then stub; later children draw on top of earlier ones.
		initViews();
		addContentView();
	}
}
