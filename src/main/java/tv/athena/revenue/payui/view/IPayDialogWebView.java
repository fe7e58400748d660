package tv.athena.revenue.payui.view;

import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import tv.athena.revenue.payui.model.WebDialogOptions;
import tv.athena.revenue.payui.view.dialog.CancelType;
import tv.athena.revenue.payui.view.dialog.PayDialogType;

/**
 * A pay web page shown in a dialog: the dialog hands it its window and its start, cancel, stop and back key.
 */
public interface IPayDialogWebView extends IYYBasePayView {
    void setCallback(Callback callback);

    void attachWindow(Window window);

    void refreshWindow(WindowParams windowParams);

    View getContentView();

    void onDialogStart();

    void onDialogCancel(CancelType cancelType);

    void onDialogStop();

    /** True when the page took the back key. */
    boolean onDialogBackPressed(DialogInterface dialogInterface, CancelType cancelType);

    /** What the page asks of its dialog: to close, or to end with an error. */
    interface Callback {
        void onClose();

        void onError(int code, String msg);
    }

    class ViewParams extends BaseViewParams {
        public WebDialogOptions dialogOptions;
        public WindowParams windowParams;
        public PayDialogType payDialogType;
        /** What the page reads at its start (JS getIntialParams). */
        public String webInitParams;
        public int scene = 1;
        /** "1": the page's own background shows through. */
        public String isBgTransparent;
    }
}
