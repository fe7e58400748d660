package com.yy.pushsvc.template;

/** The images and colour the app gives the push notifications. */
public class TemplateConfig {
    public final int defaultBigImgId;
    public final int defaultSmallImgId;
    public final int defaultBgColor;

    public TemplateConfig(int defaultBigImgId, int defaultSmallImgId, int defaultBgColor) {
        this.defaultBigImgId = defaultBigImgId;
        this.defaultSmallImgId = defaultSmallImgId;
        this.defaultBgColor = defaultBgColor;
    }
}
