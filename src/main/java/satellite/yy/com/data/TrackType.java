/*
 * Integer codes for event kinds, plus two name strings. The codes are stored in
 * TrackEvent.traceType and sent as the tracetype parameter. getTypeName maps a code to a readable
 * label only for the named kinds. Every numbered TYPE_ constant and any unknown code gets the
 * default label.
 */
package satellite.yy.com.data;

public class TrackType {
    public static final int APP_INIT = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_100 = 100;
    public static final int TYPE_101 = 101;

    /**
     * Enter and exit codes are paired, with exit equal to enter plus one (20/21 here, 40/41 for
     * fragments). The TrackEvent enter/exit constructors choose between the two.
     */
    public static final int ACTIVITY_ENTER = 20;
    public static final String ACTIVITY_NAME = "activity";
    public static final int ACTIVITY_EXIT = 21;

    public static final int FRAGMENT_ENTER = 40;
    public static final int FRAGMENT_EXIT = 41;
    public static final String DIALOG_FRAGMENT_NAME = "dailogfragment";

    public static final int CUSTOM = 80; // 自定义
    public static final int VIEW_CLICK = 30; // view点击
    public static final int TYPE_31 = 31;

    public static final int BACKGROUND = 60; // 切后台
    public static final int TYPE_61 = 61;

    public static final int TYPE_90 = 90;
    public static final int TYPE_91 = 91;
    public static final int TYPE_92 = 92;
    public static final int ENTER_CHANNEL = 51; // 进入频道
    public static final int TYPE_45 = 45;
    public static final int TYPE_6 = 6;

    public static final int PUSH = 73;
    public static final int DEEPLINK = 75;
    public static final int TYPE_81 = 81;
    public static final int TYPE_83 = 83;
    public static final int TYPE_84 = 84;

    public static final int TYPE_MINUS_10000 = -10000;

    /**
     * Example: 20 returns the activity-enter label and 21 the activity-exit label. 31 or -10000
     * have no case of their own and fall through to the default.
     */
    public static String getTypeName(int type) {
        String name;
        switch (type) {
            case APP_INIT:
                name = "应用初始化";
                break;
            case VIEW_CLICK:
                name = "view 点击";
                break;
            case ENTER_CHANNEL:
                name = "进入频道";
                break;
            case BACKGROUND:
                name = "切后台";
                break;
            case PUSH:
                name = "push";
                break;
            case DEEPLINK:
                name = "deeplink";
                break;
            case CUSTOM:
                name = "自定义";
                break;
            case ACTIVITY_ENTER:
                name = "activity 进场";
                break;
            case ACTIVITY_EXIT:
                name = "activity 退场";
                break;
            case FRAGMENT_ENTER:
                name = "fragment 进场";
                break;
            case FRAGMENT_EXIT:
                name = "fragment 退场";
                break;
            // Any code without its own case lands here, including all TYPE_ constants.
            default:
                name = "玩我？";
                break;
        }

        return name;
    }
}
