/*
 * Binds the user database, auth database and login service interfaces to their implementations in
 * a map exposed by getDartsMap. On construction init builds the map, gives it together with a
 * factory callback to DartsUtil, and calls addDarts with true once for each of the three
 * interfaces.
 */
package com.yy.android.sniper.apt.darts;

import com.duowan.basesdk.userapi.IAuthDbCore;
import com.duowan.basesdk.userapi.ILoginCore;
import com.duowan.basesdk.userapi.IUserDbCore;
import com.yy.android.sniper.api.darts.Darts;
import com.yy.android.sniper.api.darts.DartsFactory;
import com.yy.android.sniper.api.darts.DartsUtil;
import com.yy.mobile.aimr.AuthDb;
import com.yy.mobile.aimr.LoginImpl;
import com.yy.mobile.aimr.UserInfoDb;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class login$$$DartsFactory$$$Proxy implements DartsFactory {
    private Map<Class, Darts> mDartsMap;
    private List<Darts> mDartsList;

    public login$$$DartsFactory$$$Proxy() {
        init();
    }

    private void init() {
        mDartsMap = new HashMap<>();
        DartsUtil dartsUtil = new DartsUtil((HashMap) mDartsMap, new Darts.InnerClass() {
            @Override
            public Object getImplInstance(Class clazz) {
                // Each matching interface yields a fresh implementation object per call; any class
                // not listed here, matched by ==, yields null.
                if (clazz == IUserDbCore.class) {
                    return new UserInfoDb();
                } else if (clazz == IAuthDbCore.class) {
                    return new AuthDb();
                } else if (clazz == ILoginCore.class) {
                    return new LoginImpl();
                } else {
                    return null;
                }
            }
        });
        // The set of interfaces registered here mirrors the branches of getImplInstance one for
        // one.
        dartsUtil.addDarts(IUserDbCore.class, true);
        dartsUtil.addDarts(IAuthDbCore.class, true);
        dartsUtil.addDarts(ILoginCore.class, true);
    }

    @Override
    public String getDartsFactoryName() {
        return "login$$$DartsFactory$$$Proxy";
    }

    @Override
    public Map<Class, Darts> getDartsMap() {
        // Returns the map shared with DartsUtil itself, so its entries reflect whatever that
        // helper stored.
        return mDartsMap;
    }
}
