/*
 * Bottom popup dialog built from a list of ButtonItems, with a separate cancel action. The
 * constructor inflates the layout, wires the cancel action and root taps to dismissal, shows the
 * title and buttons, and in landscape hides the system bars. Every close goes through the
 * overridden dismiss, which plays the content layout's slide-out animation before the real
 * dismiss. show calls showQuickly on that layout after the window appears. Each button click runs
 * its item's listener first and then dismisses.
 */
package com.yy.mobile.framework.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.yy.mobile.framework.R;
import com.yy.mobile.util.ScreenUtil;
import com.yy.mobile.util.log.MLog;

import java.util.List;

public class CommonPopupDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "CommonPopupDialog";

    /**
     * Base for button view ids: the button added at child index n gets ID_BASE + n, so the third
     * one gets 135798644.
     */
    private static final int ID_BASE = 135798642;

    /**
     * Caller-supplied tag; in this class it is only read back by getType.
     */
    private int type = 0;

    private ViewGroup root;

    private TextView messageView;

    // 按钮区域
    protected ViewGroup buttonContainer;

    // 返回按钮
    private TextView actionView;

    private final BottomShowRoundAngleLinearLayout contentLayout;

    private Activity ownerActivity;

    /**
     * Wraps the name in a ButtonItem with no listener, so tapping it only dismisses. A null or
     * empty name leaves the cancel action hidden.
     */
    public CommonPopupDialog(Context context, String title, List<ButtonItem> buttons, String cancelButtonName) {
        this(0, context, title, buttons, new ButtonItem(cancelButtonName, null));
    }

    public CommonPopupDialog(Context context, String title, List<ButtonItem> buttons, ButtonItem cancelButton) {
        this(0, context, title, buttons, cancelButton);
    }

    public CommonPopupDialog(int type, Context context, String title, List<ButtonItem> buttons, final ButtonItem cancelButton) {
        super(context, R.style.o);
        // ownerActivity stays null unless the context is an Activity.
        if (context instanceof Activity) {
            this.ownerActivity = (Activity) context;
        }
        this.type = type;
        root = (ViewGroup) View.inflate(getContext(), R.layout.x, null);
        buttonContainer = root.findViewById(R.id.R);
        messageView = root.findViewById(R.id.k1);
        actionView = root.findViewById(R.id.l);

        actionView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The cancel listener runs before dismissal; with no cancel button or listener, a
                // tap still dismisses.
                if (cancelButton != null && cancelButton.listener != null) {
                    cancelButton.listener.onClick();
                }
                dismiss();
            }
        });

        // Taps that reach the root view dismiss without calling the cancel listener.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // May be null; dismiss and show then skip the animation calls.
        contentLayout = root.findViewById(R.id.r);

        setContentView(root);
        Window window = getWindow();

        // Checked once at construction, so a later rotation does not change immersive mode.
        if (isLandscape()) {
            // Set the dialog to immersive
            setupImmersive(window);
        }


        // add buttons
        if (buttons != null && buttons.size() > 0) {
            // The title is shown only when there is at least one button; with a null or empty list
            // it is ignored.
            if (title != null && !title.isEmpty()) {
                setMessage(title);
            }
            buttonContainer.setVisibility(View.VISIBLE);

            for (int i = 0, size = buttons.size(); i < size; i++) {
                addButton(buttons.get(i));
            }
        }

        if (cancelButton != null) {
            final String text = cancelButton.text;
            if (text != null && !text.isEmpty()) {
                actionView.setVisibility(View.VISIBLE);
                int textColor;
                // Warning and destructive cancel actions use color d and all others use y0, the
                // same split ButtonItem uses for layouts.
                if(cancelButton.type==ButtonItem.TYPE_WARNING||
                        cancelButton.type==ButtonItem.TYPE_DESTRUCTIVE) {
                    textColor = R.color.d;
                }else{
                    textColor=R.color.y0;
                }
                actionView.setTextColor(context.getResources().getColor(textColor));
                actionView.setText(cancelButton.text);
            }
        }
    }

    /**
     * Hides the status and navigation bars and lays the content out behind them, so the layout
     * does not jump when the bars change.
     */
    private int getSystemUiFlags() {
        int flag = 0;
        flag |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        flag |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        flag |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        flag |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        flag |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        return flag;
    }

    private void setupImmersive(Window window) {
        // Only on devices with a soft navigation bar. The listener reapplies the flags whenever
        // the system changes bar visibility, for example after the user swipes the bars back in.
        if (ScreenUtil.hasSoftNavigationBar(getContext())) {
            window.getDecorView().setSystemUiVisibility(getSystemUiFlags());
            window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists only from API 19, which is KitKat.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        int uiVis = ((Window) window).getDecorView().getSystemUiVisibility();
                        applyFullscreenFlags(window, uiVis);
                    }
                }
            });
        }

    }

    private boolean isLandscape() {
        return (getContext() != null && getContext().getResources() != null && getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void applyFullscreenFlags(Window window, int visibility) {
        // The incoming value is discarded, so the result is always IMMERSIVE_STICKY plus the five
        // flags from getSystemUiFlags.
        visibility = 0;
        visibility = visibility | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        visibility = visibility | this.getSystemUiFlags();
        window.getDecorView().setSystemUiVisibility(visibility);
    }

    /**
     * Public, so buttons can be added after construction; a null item is ignored. The view is
     * inflated against the container with attachToRoot false, so it gets the container's layout
     * params before being appended at the end.
     */
    public void addButton(final ButtonItem item) {
        if (item == null) {
            return;
        }
        TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(item.layoutRes, buttonContainer, false);
        textView.setText(item.text);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.listener != null) {
                    item.listener.onClick();
                }
                dismiss();
            }
        });
        // The child count is read before the add, so ids follow position order starting at
        // ID_BASE.
        textView.setId(buttonContainer.getChildCount() + ID_BASE);
        buttonContainer.addView(textView, buttonContainer.getChildCount());
    }

    /**
     * An IllegalArgumentException from the real dismiss is logged rather than thrown, since this
     * also runs from the animation's callback.
     */
    private void dismissInternal() {
        try {
            super.dismiss();
        } catch (IllegalArgumentException e) {
            MLog.logExceptionError(TAG, e);
        }
    }

    @Override
    public void dismiss() {
        if (contentLayout == null) {
            dismissInternal();
            return;
        }
        // The real dismissal waits until the slide-out calls this Runnable, so the dialog stays
        // showing until then.
        contentLayout.slideOutBottomToDismiss(new Runnable() {
            @Override
            public void run() {
                dismissInternal();
            }
        });
    }

    @Override
    public void show() {
        // super.show comes first so the window exists before the content's show animation runs.
        super.show();
        if (contentLayout != null) {
            contentLayout.showQuickly();
        }
    }

    public int getType() {
        return type;
    }

    public TextView getMessageView() {
        return messageView;
    }

    /**
     * Required by View.OnClickListener but does nothing; every view uses its own anonymous
     * listener instead.
     */
    @Override
    public void onClick(View view) {
    }

    public void setMessage(String message) {

        messageView.setVisibility(View.VISIBLE);

        // An empty listener makes the message clickable, so taps on it are consumed there instead
        // of reaching the root's dismissing listener.
        messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        messageView.setText(message);
    }

}
