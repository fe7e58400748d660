package tv.athena.revenue.payui.view;

/**
 * How a pay dialog's window dims what lies behind it.
 */
public class WindowParams {
    public float dimAmount = 0.5f;

    @Override
    public String toString() {
        return "WindowParams{dimAmount=" + dimAmount + "}";
    }
}
