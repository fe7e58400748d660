/*
 * Binds the single payment entrance interface to its implementation in a map exposed by
 * getDartsMap. Because there is only one interface, init builds the map and chains a single
 * addDarts call onto the new DartsUtil instead of keeping it in a local variable.
 */
package com.yy.android.sniper.apt.darts;

import com.duowan.basesdk.payapi.IPayEntranceCore;
import com.yy.android.sniper.api.darts.Darts;
import com.yy.android.sniper.api.darts.DartsFactory;
import com.yy.android.sniper.api.darts.DartsUtil;
import com.yy.dorlania.pay.impl.PayEntranceCoreImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class pay$$$DartsFactory$$$Proxy implements DartsFactory {
    private Map<Class, Darts> mDartsMap;
    private List<Darts> mDartsList;

    public pay$$$DartsFactory$$$Proxy() {
        init();
    }

    private void init() {
        mDartsMap = new HashMap<>();
        new DartsUtil((HashMap) mDartsMap, new Darts.InnerClass() {
            @Override
            public Object getImplInstance(Class clazz) {
                // Only the exact IPayEntranceCore class gets a new PayEntranceCoreImpl; every
                // other class gets null.
                if (clazz == IPayEntranceCore.class) {
                    return new PayEntranceCoreImpl();
                } else {
                    return null;
                }
            }
        }).addDarts(IPayEntranceCore.class, true);
    }

    @Override
    public String getDartsFactoryName() {
        return "pay$$$DartsFactory$$$Proxy";
    }

    @Override
    public Map<Class, Darts> getDartsMap() {
        // The map handed to DartsUtil is returned directly rather than copied.
        return mDartsMap;
    }
}
