/*
 * Registers ten service interfaces, each bound to one implementation class, in a map returned by
 * getDartsMap. The constructor runs init, which creates the map, shares it with a DartsUtil
 * together with a factory callback, then calls addDarts with true for each interface. The callback
 * maps each listed interface class to a new instance of its implementation and returns null for
 * any other class.
 */
package com.yy.android.sniper.apt.darts;

import com.dorlania.rtc.LiveService;
import com.duowan.basesdk.app.IAppOptCore;
import com.duowan.basesdk.app.IRnToNativeCore;
import com.duowan.basesdk.beautydebug.IBeautyDebug;
import com.duowan.basesdk.beautydebug.IBeautyPreRnCore;
import com.duowan.basesdk.beautyformula.IBeautyFormulaCore;
import com.duowan.basesdk.dual.DualAppLoginManager;
import com.duowan.basesdk.live.ILiveCore;
import com.valvatec.camera.impl.BeautyDebugImpl;
import com.yy.android.sniper.api.darts.Darts;
import com.yy.android.sniper.api.darts.DartsFactory;
import com.yy.android.sniper.api.darts.DartsUtil;
import com.yy.dorlania.beauty.IOvoVipService;
import com.yy.dorlania.ovogift.OvoVipService;
import com.yy.dorlania.preview.rnpackage.BeautyFormulaImpl;
import com.yy.dorlania.preview.rnpackage.BeautyPreRnImpl;
import com.yy.dorlania.rntonative.RnToNativeCoreImpl;
import com.yy.dorlania.stat.HiidoStatisticCoreImpl;
import com.yy.dual.AppOptCoreImpl;
import com.yy.dual.utils.DualAppLoginManagerImpl;
import com.yy.luoxi.framework.service.cores.IBaseHiidoStatisticCore;
import com.yy.mobile.share.IShareApi;
import com.yy.mobile.share.ShareApiImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class app$$$DartsFactory$$$Proxy implements DartsFactory {
    private Map<Class, Darts> mDartsMap;
    private List<Darts> mDartsList;

    public app$$$DartsFactory$$$Proxy() {
        init();
    }

    private void init() {
        mDartsMap = new HashMap<>();
        // The raw cast holds because the map was created as a HashMap just above.
        DartsUtil dartsUtil = new DartsUtil((HashMap) mDartsMap, new Darts.InnerClass() {
            @Override
            public Object getImplInstance(Class clazz) {
                // Classes are compared with ==, so only these exact interface Class objects match;
                // a subinterface or an implementation class falls through to null. The callback
                // keeps no instance and creates a new one on each call.
                if (clazz == DualAppLoginManager.class) {
                    return new DualAppLoginManagerImpl();
                } else if (clazz == IAppOptCore.class) {
                    return new AppOptCoreImpl();
                } else if (clazz == IOvoVipService.class) {
                    return new OvoVipService();
                } else if (clazz == IRnToNativeCore.class) {
                    return new RnToNativeCoreImpl();
                } else if (clazz == IBeautyPreRnCore.class) {
                    return new BeautyPreRnImpl();
                } else if (clazz == IBeautyFormulaCore.class) {
                    return new BeautyFormulaImpl();
                } else if (clazz == IBaseHiidoStatisticCore.class) {
                    return new HiidoStatisticCoreImpl();
                } else if (clazz == ILiveCore.class) {
                    return new LiveService();
                } else if (clazz == IBeautyDebug.class) {
                    return new BeautyDebugImpl();
                } else if (clazz == IShareApi.class) {
                    return new ShareApiImpl();
                } else {
                    return null;
                }
            }
        });
        // Each class passed to addDarts has a matching branch in getImplInstance; a new service
        // needs both a branch and a call here, otherwise the callback returns null for it.
        dartsUtil.addDarts(DualAppLoginManager.class, true);
        dartsUtil.addDarts(IAppOptCore.class, true);
        dartsUtil.addDarts(IOvoVipService.class, true);
        dartsUtil.addDarts(IRnToNativeCore.class, true);
        dartsUtil.addDarts(IBeautyPreRnCore.class, true);
        dartsUtil.addDarts(IBeautyFormulaCore.class, true);
        dartsUtil.addDarts(IBaseHiidoStatisticCore.class, true);
        dartsUtil.addDarts(ILiveCore.class, true);
        dartsUtil.addDarts(IBeautyDebug.class, true);
        dartsUtil.addDarts(IShareApi.class, true);
    }

    @Override
    public String getDartsFactoryName() {
        // The name is a string literal, so renaming the class does not change the value returned.
        return "app$$$DartsFactory$$$Proxy";
    }

    @Override
    public Map<Class, Darts> getDartsMap() {
        // The map itself is returned, not a copy, so whatever a caller changes is also seen
        // through this factory.
        return mDartsMap;
    }
}
