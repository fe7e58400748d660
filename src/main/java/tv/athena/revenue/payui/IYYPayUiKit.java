package tv.athena.revenue.payui;

/**
 * A pay UI kit as its views and stores hold it; YYPayUIKit is the kit.
 */
public interface IYYPayUiKit {
}
