package tv.athena.revenue.payui.view.dialog;

/**
 * Why a pay dialog went away.
 */
public enum CancelType {
    ON_DIALOG_CANCEL, ON_START_SHOW_FAIL
}
