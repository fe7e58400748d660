/*
 * Holds an immutable set of push display switches, filled through the nested Builder: delay,
 * screen wake-up, unlock handling, inner show, first delay, test mode and click-from-service.
 * Callers chain Builder setters and then call build, which copies every builder field into the
 * final fields and logs the result. Setters marked deprecated accept a value but store nothing.
 * They only keep old call chains compiling and returning the builder.
 */
package com.yy.pushsvc.base;

import com.yy.pushsvc.util.PushLog;

/**
 * AB配置。
 */
public final class OptionConfig {

    /**
     * 推送消息是否延迟。 若是小于等于0  为不延迟。 大于0  多长时间内随机展示
     * 默认值：0（不延迟）
     */
    public final int optDelayPush;
    /**
     * 推送消息是否唤醒屏幕。
     * 默认值：false（不唤醒）
     */
    public final boolean optScreenOn;
    /**
     * 推送消息展示,最大随机展示的时间
     * 默认值：5(最多展示5秒)
     * 当前optDelayPush 大于0时候生效
     */
    public final int optMaxDelayShowTime;

    /**
     * 延迟通知推送消息时候,如果手机屏幕被解锁了,是否展示推送消息
     * 默认值：false（不展示）
     */
    public final boolean optScreenUnLock;


    /**
     * 获取到推送消息,是否OnShow
     */
    public final boolean optInnerOnShow;

    /**
     * 推送信息展示优化。延迟展示时间 第一次展示时间。 大于0 有效。
     */
    public final long firstDelayTime;

    /**
     * 推送信息展示调试模式
     */
    public final int optTestModle;

    /**
     * 直接获取到的消息链接的从push拉起客户端
     */
    public final boolean optClickFromSvc;

    /**
     * Copies the builder's current values, so later setter calls on the same builder do not change
     * an instance already built. The builder must not be null.
     */
    public OptionConfig(Builder builder) {
        this.optDelayPush = builder.optDelayPush;
        this.optScreenOn = builder.optScreenOn;
        this.optMaxDelayShowTime = builder.optMaxDelayShowTime;
        this.optScreenUnLock = builder.optScreenUnLock;
        this.optInnerOnShow = builder.optInnerOnShow;
        this.firstDelayTime = builder.firstDelayTime;
        this.optTestModle = builder.optTestModle;
        this.optClickFromSvc = builder.optClickFromSvc;
    }


    @Override
    public String toString() {
        // Puts a newline after each field. build writes this text into its log line.
        return "OptionConfig{" +
                "optDelayPush=" + optDelayPush + ",\n" +
                " optScreenOn=" + optScreenOn + ",\n" +
                " optScreenUnLock=" + optScreenUnLock + ",\n" +
                " optMaxDelayShowTime=" + optMaxDelayShowTime + ",\n" +
                " optInnerOnShow=" + optInnerOnShow + ",\n" +
                " firstDelayTime=" + firstDelayTime + ",\n" +
                " optTestModle=" + optTestModle + ",\n" +
                " optClickFromSvc=" + optClickFromSvc + '}';
    }

    /**
     * Defaults used when a setter is never called: no delay, no screen wake, 5 as the maximum
     * delay show time, no display on unlock, no inner show and no click from service.
     * firstDelayTime and optTestModle take Java's zero default.
     */
    public static class Builder {
        private int optDelayPush = 0;
        private boolean optScreenOn = false;
        private int optMaxDelayShowTime = 5;
        private boolean optScreenUnLock = false;
        private boolean optInnerOnShow = false;
        private long firstDelayTime;
        private int optTestModle;
        private boolean optClickFromSvc=false;


        public Builder setOptScreenOn(boolean optScreenOn) {
            this.optScreenOn = optScreenOn;
            return this;
        }


        public Builder setOptTestModle(int optTestModle) {
            this.optTestModle = optTestModle;
            return this;
        }

        /**
         * Per the field's description, a value of 0 or less means no delay. Any value is stored as
         * given, with no range check.
         */
        public Builder setOptDelayPush(int optDelayPush) {
            this.optDelayPush = optDelayPush;
            return this;
        }

        /**
         * Stored without validation. Per the field's description it only matters when the delay
         * option is above 0.
         */
        public Builder setOptMaxDelayShowTime(int optMaxDelayShowTime) {
            this.optMaxDelayShowTime = optMaxDelayShowTime;
            return this;
        }


        public Builder setOptScreenUnLock(boolean optScreenUnLock) {
            this.optScreenUnLock = optScreenUnLock;
            return this;
        }


        public Builder setOptInnerOnShow(boolean optInnerOnShow) {
            this.optInnerOnShow = optInnerOnShow;
            return this;
        }


        /**
         * Per the field's description, only values above 0 take effect. The default is 0.
         */
        public Builder setFirstDelayTime(long firstDelayTime) {
            this.firstDelayTime = firstDelayTime;
            return this;
        }

        /**
         * Sets the field reported as optClickFromSvc. Unlike the other setters, its name drops the
         * opt prefix.
         */
        public Builder setClickFromSvc(boolean clickFromSvc){
            this.optClickFromSvc = clickFromSvc;
            return this;
        }
        /**
         * @deprecated 废弃。
         */
        @Deprecated
        public Builder setOptUpushALive(boolean optUpushALive) {
            // Drops the argument and returns the builder unchanged, so chains that still call this
            // keep working with no effect on the built config.
            return this;
        }

        /**
         * @deprecated 废弃。
         */
        @Deprecated
        public Builder setOptHonorUseHms(boolean optHonorUseHms) {
            return this;
        }

        /**
         * @deprecated 废弃。
         */
        @Deprecated
        public Builder setOptHonorSysChannel(int optHonorSysChannel) {
            return this;
        }

        /**
         * @deprecated 废弃。
         */
        @Deprecated
        public Builder setOptYYSuportTemp(boolean optYYSuportTemp) {
            return this;
        }

        /**
         * @deprecated 废弃。
         */
        @Deprecated
        public Builder setOptOnLocalPush(boolean optOnLocalPush) {
            return this;
        }

        /**
         * 是否调用长短链保活
         *
         * @deprecated 废弃。
         */
        @Deprecated
        public Builder setOptOnGtKeepALive(boolean optOnGtKeepALive) {
            return this;
        }

        /**
         * @deprecated 废弃。
         */
        @Deprecated
        public Builder setOptUseIpv6(int optUseIpv6) {
            return this;
        }

        /**
         * @deprecated 废弃。
         */
        @Deprecated
        public Builder setOptYYChannelModle(int optYYChannelModle) {
            return this;
        }

        /**
         * 是否使用百度云推送
         */
        @Deprecated
        public Builder setOptUseBdPush(boolean optUseBdPush) {
            // Carries only the annotation, without a deprecated javadoc tag. Like the other
            // retired setters, it ignores its argument.
            return this;
        }

        /**
         * 是否使用fn推送服务
         *
         * @deprecated 废弃
         */
        @Deprecated
        public Builder setOptUseFnServer(boolean optUseFnServer) {
            return this;
        }

        /**
         * 是否使用Cronet发送请求。
         *
         * @deprecated 废弃。
         */
        @Deprecated
        public Builder setOptUseCronetHttp(boolean optUseCronetHttp) {
            return this;
        }

        /**
         * @deprecated 废弃。
         */
        @Deprecated
        public Builder setUseFnService(boolean fnService) {
            return this;
        }

        /**
         * 是否拉取离线的推送消息
         *
         * @deprecated no use
         */
        @Deprecated
        public Builder setEnableFetchOutlineMsg(boolean fetch) {
            return this;
        }

        /**
         * Each call creates a new instance from the builder's current state, so one builder can
         * produce several configs. Every build writes the config to the push log.
         */
        public OptionConfig build() {
            OptionConfig instance = new OptionConfig(this);
            PushLog.log("OptionConfig AB:" + instance);
            return instance;
        }
    }
}
