package tv.athena.revenue.payui.model;

/**
 * A page's call for a native operation: the action, its JSON params, and whether it came through the older
 * numbered call (callAndroid).
 */
public class NativeOperationParams {
    public final String action;
    public final String params;
    public final boolean isNeed;

    public NativeOperationParams(String action, String params, boolean isNeed) {
        this.action = action;
        this.params = params;
        this.isNeed = isNeed;
    }

    @Override
    public String toString() {
        return "NativeOperationParams{action=" + action + ", params=" + params + ", isNeed=" + isNeed + "}";
    }
}
