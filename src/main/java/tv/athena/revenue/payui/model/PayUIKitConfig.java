package tv.athena.revenue.payui.model;

import tv.athena.revenue.api.MiddleRevenueConfig;

/**
 * What a pay UI kit is built with: its revenue settings, how it loads images, its theme. The kit's pair
 * (appId, userChannel) is its revenue config's.
 */
public class PayUIKitConfig {
    public MiddleRevenueConfig revenueConfig;
    public ImageLoaderSupplier imageLoaderSupplier;
    public ThemeColorConfig themeColorConfig;

    public int getAppId() {
        return revenueConfig.getAppId();
    }

    public int getUserChannel() {
        return revenueConfig.getUseChannel();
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
