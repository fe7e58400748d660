package tv.athena.revenue.payui.view.dialog;

/**
 * Which pay dialog is showing; PAY_NONE_DIALOG when none is.
 */
public enum PayDialogType {
    PAY_NONE_DIALOG, PAY_WEB_DIALOG
}
