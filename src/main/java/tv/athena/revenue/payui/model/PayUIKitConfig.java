package tv.athena.revenue.payui.model;

import tv.athena.revenue.api.MiddleRevenueConfig;

/**
 * What a pay UI kit is built with: its revenue settings, how it loads images, its theme.
 */
public class PayUIKitConfig {
    private MiddleRevenueConfig revenueConfig;
    private ImageLoaderSupplier imageLoaderSupplier;
    private ThemeColorConfig themeColorConfig;

    public MiddleRevenueConfig getRevenueConfig() {
        return revenueConfig;
    }

    public ImageLoaderSupplier getImageLoaderSupplier() {
        return imageLoaderSupplier;
    }

    public ThemeColorConfig getThemeColorConfig() {
        return themeColorConfig;
    }

    public static class PayUIKitConfigBuilder {
        private final PayUIKitConfig config = new PayUIKitConfig();

        public PayUIKitConfigBuilder setRevenueConfig(MiddleRevenueConfig revenueConfig) {
            config.revenueConfig = revenueConfig;
            return this;
        }

        public PayUIKitConfigBuilder setImageLoaderSupplier(ImageLoaderSupplier supplier) {
            config.imageLoaderSupplier = supplier;
            return this;
        }

        public PayUIKitConfigBuilder setThemeColorConfig(ThemeColorConfig themeColorConfig) {
            config.themeColorConfig = themeColorConfig;
            return this;
        }

        public PayUIKitConfig builder() {
            return config;
        }
    }
}
