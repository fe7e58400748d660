/*
 * Holds one theme resource id, written only through the nested builder and read by getThemeResId;
 * unset, it stays 0.
 */
package tv.athena.revenue.payui.model;

/**
 * The pay UI's theme (a style resource id).
 */
public class ThemeColorConfig {
    private int theme;

    public int getThemeResId() {
        return theme;
    }

    public static class MiddleUiConfigBuilder {
        private final ThemeColorConfig config = new ThemeColorConfig();

        public MiddleUiConfigBuilder setTheme(int theme) {
            config.theme = theme;
            return this;
        }

        /**
         * Hands back the same instance on every call, so later setTheme calls change configs
         * already built.
         */
        public ThemeColorConfig build() {
            return config;
        }
    }
}
