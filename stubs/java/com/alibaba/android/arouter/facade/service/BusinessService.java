// Stand-in for the forked ARouter's BusinessService (the fork is not served): a routed service that a link runs.
package com.alibaba.android.arouter.facade.service;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface BusinessService extends IProvider {
    /** Runs the service for the link uri that named its route, with the link's extras. */
    void run(Uri uri, Context context, Bundle bundle);
}
