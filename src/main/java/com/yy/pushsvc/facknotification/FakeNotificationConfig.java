/*
 * A Serializable holder for four pop-up settings. FackManager.showNotification reads the three
 * flags. showTime is the number of milliseconds NotificationActivity keeps the banner after adding
 * it, before it finishes. No value is range-checked.
 */
package com.yy.pushsvc.facknotification;

import java.io.Serializable;

public class FakeNotificationConfig implements Serializable {

    /**
     * These initialisers match getDefault, so the no-arg constructor yields the same settings.
     */
    private boolean fakeNotificationEnble = true;
    private boolean onlyUnlockShow = false;
    private boolean landscapeEnable = true;
    /**
     * The time starts once the banner is added, which is 2000 ms after onCreate. With 3000, the
     * activity finishes about 5000 ms after creation.
     */
    private int showTime = 3000;

    public FakeNotificationConfig() {
    }

    /**
     * Returns a new instance on each call, so changing one caller's copy through its setters never
     * affects another's.
     */
    public static FakeNotificationConfig getDefault() {
        return new FakeNotificationConfig(true, false, true, 3000);
    }

    public FakeNotificationConfig(boolean fakeNotificationEnble, boolean onlyUnlockShow, boolean landscapeEnable, int showTime) {
        this.fakeNotificationEnble = fakeNotificationEnble;
        this.onlyUnlockShow = onlyUnlockShow;
        this.landscapeEnable = landscapeEnable;
        this.showTime = showTime;
    }

    public int getShowTime() {
        return showTime;
    }

    public boolean isFakeNotificationEnble() {
        return fakeNotificationEnble;
    }

    public boolean isLandscapeEnable() {
        return landscapeEnable;
    }

    public boolean isOnlyUnlockShow() {
        return onlyUnlockShow;
    }

    public void setFakeNotificationEnble(boolean fakeNotificationEnble) {
        this.fakeNotificationEnble = fakeNotificationEnble;
    }

    public void setLandscapeEnable(boolean landscapeEnable) {
        this.landscapeEnable = landscapeEnable;
    }

    public void setOnlyUnlockShow(boolean onlyUnlockShow) {
        this.onlyUnlockShow = onlyUnlockShow;
    }

    public void setShowTime(int showTime) {
        this.showTime = showTime;
    }

    @Override
    public String toString() {
        return "FakeNotificationConfig{" +
                "fakeNotificationEnble=" + fakeNotificationEnble +
                ", onlyUnlockShow=" + onlyUnlockShow +
                ", landscapeEnable=" + landscapeEnable +
                ", showTime=" + showTime +
                '}';
    }
}
