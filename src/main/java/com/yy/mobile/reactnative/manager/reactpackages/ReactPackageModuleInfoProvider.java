/*
 * Implements ReactModuleInfoProvider by holding a target and an integer selector, and delegating
 * each getReactModuleInfos call to a package-specific static method. Selector 0 reads the infos
 * from a YYLazyReactPackage and 1 from a YYTurboReactPackage, while any other value treats the
 * target as a HashMap handed to ImageReactPackage.provideModuleInfos.
 */
package com.yy.mobile.reactnative.manager.reactpackages;

import com.facebook.react.module.model.ReactModuleInfoProvider;
import com.yy.mobile.rn.image.ImageReactPackage;

import java.util.HashMap;
import java.util.Map;

public final class ReactPackageModuleInfoProvider implements ReactModuleInfoProvider {
    public final int classId;
    /**
     * Each branch casts this before delegating, so its runtime type must match the selector or a
     * ClassCastException is thrown.
     */
    public final Object target;

    public ReactPackageModuleInfoProvider(Object obj, int i) {
        this.classId = i;
        this.target = obj;
    }

    // classId selects which package supplies the module infos
    @Override
    public final Map getReactModuleInfos() {
        Map lazyModuleInfos;
        Map turboModuleInfos;
        switch (this.classId) {
            case 0:
                lazyModuleInfos = YYLazyReactPackage.getModuleInfoMap$lambda2((YYLazyReactPackage) this.target);
                return lazyModuleInfos;
            case 1:
                turboModuleInfos = YYTurboReactPackage.getModuleInfoMap$lambda1((YYTurboReactPackage) this.target);
                return turboModuleInfos;
            default:
                return ImageReactPackage.provideModuleInfos((HashMap) this.target);
        }
    }
}
