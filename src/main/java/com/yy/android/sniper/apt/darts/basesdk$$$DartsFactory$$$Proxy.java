/*
 * Binds three disk-related service interfaces to their implementations and exposes them through
 * getDartsMap. The constructor's init creates a HashMap, passes it with a factory callback to
 * DartsUtil, then calls addDarts with true for each interface in turn.
 */
package com.yy.android.sniper.apt.darts;

import com.yy.android.sniper.api.darts.Darts;
import com.yy.android.sniper.api.darts.DartsFactory;
import com.yy.android.sniper.api.darts.DartsUtil;
import com.yy.mobile.disk.DefaultDiskLruCoreImpl;
import com.yy.mobile.disk.DefaultDiskStateCoreImpl;
import com.yy.mobile.disk.DiskExtraCoreImpl;
import com.yy.mobile.disk.IDiskExtraCore;
import com.yy.mobile.disk.IDiskLruCore;
import com.yy.mobile.disk.IUnionDiskStateCore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class basesdk$$$DartsFactory$$$Proxy implements DartsFactory {
    private Map<Class, Darts> mDartsMap;
    private List<Darts> mDartsList;

    public basesdk$$$DartsFactory$$$Proxy() {
        init();
    }

    private void init() {
        mDartsMap = new HashMap<>();
        DartsUtil dartsUtil = new DartsUtil((HashMap) mDartsMap, new Darts.InnerClass() {
            @Override
            public Object getImplInstance(Class clazz) {
                // Matching uses == on Class objects, so each call builds a new implementation only
                // for these three exact interfaces and returns null for anything else.
                if (clazz == IDiskLruCore.class) {
                    return new DefaultDiskLruCoreImpl();
                } else if (clazz == IUnionDiskStateCore.class) {
                    return new DefaultDiskStateCoreImpl();
                } else if (clazz == IDiskExtraCore.class) {
                    return new DiskExtraCoreImpl();
                } else {
                    return null;
                }
            }
        });
        // These three calls must stay in step with the branches above; an interface registered
        // here without a branch gets null from the callback.
        dartsUtil.addDarts(IDiskLruCore.class, true);
        dartsUtil.addDarts(IUnionDiskStateCore.class, true);
        dartsUtil.addDarts(IDiskExtraCore.class, true);
    }

    @Override
    public String getDartsFactoryName() {
        return "basesdk$$$DartsFactory$$$Proxy";
    }

    @Override
    public Map<Class, Darts> getDartsMap() {
        // Callers receive the same map the DartsUtil was given, not a copy.
        return mDartsMap;
    }
}
