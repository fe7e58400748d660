package com.yy.mobile.framework.ui.common;

import com.yy.mobile.framework.R;

/**
 * The default layouts of the status pages, by kind: 1 network error, 3 no data with a button,
 * 4 no mobile live; any other kind (the no-data and reload pages) is an icon with a tip.
 */
public class BaseDefaultResourceUtils {

    public static int getStatusLayout(int kind) {
        switch (kind) {
            case 1:
                return R.layout.layout_status_network_error;
            case 3:
                return R.layout.layout_status_button;
            case 4:
                return R.layout.layout_status_no_mobile_live;
            default:
                return R.layout.layout_status_tip;
        }
    }
}
