/*
 * Adapts a set of static factories to the javax.inject Provider interface by storing an integer
 * selector at construction and, on each get call, forwarding to the
 * YYRnDefaultPackage$viewManagerMaps$2 factory chosen by that selector. Nothing is cached here, so
 * every get call runs the chosen factory again, and any reuse of results depends on that factory.
 */
package com.yy.mobile.reactnative.manager;

import javax.inject.Provider;

public final class ViewManagerMapsSupplier implements Provider {
    /**
     * Fixed at construction; the values 0 through 12 each map to their own factory, and every
     * other value falls through to the default branch.
     */
    public final int classId;

    public ViewManagerMapsSupplier(int i) {
        this.classId = i;
    }

    // classId selects which view manager factory is invoked
    @Override
    public final Object get() {
        switch (this.classId) {
            case 0:
                return YYRnDefaultPackage$viewManagerMaps$2.viewManagerMaps$lambda17$lambda0();
            case 1:
                return YYRnDefaultPackage$viewManagerMaps$2.viewManagerMaps$lambda17$lambda15();
            case 2:
                return YYRnDefaultPackage$viewManagerMaps$2.viewManagerMaps$lambda17$lambda11();
            case 3:
                return YYRnDefaultPackage$viewManagerMaps$2.viewManagerMaps$lambda17$lambda14();
            case 4:
                return YYRnDefaultPackage$viewManagerMaps$2.viewManagerMaps$lambda17$lambda1();
            case 5:
                return YYRnDefaultPackage$viewManagerMaps$2.viewManagerMaps$lambda17$lambda12();
            case 6:
                return YYRnDefaultPackage$viewManagerMaps$2.viewManagerMaps$lambda17$lambda13();
            case 7:
                return YYRnDefaultPackage$viewManagerMaps$2.viewManagerMaps$lambda17$lambda16();
            case 8:
                return YYRnDefaultPackage$viewManagerMaps$2.viewManagerMaps$lambda17$lambda2();
            case 9:
                return YYRnDefaultPackage$viewManagerMaps$2.viewManagerMaps$lambda17$lambda3();
            case 10:
                return YYRnDefaultPackage$viewManagerMaps$2.viewManagerMaps$lambda17$lambda5();
            case 11:
                return YYRnDefaultPackage$viewManagerMaps$2.viewManagerMaps$lambda17$lambda6();
            case 12:
                return YYRnDefaultPackage$viewManagerMaps$2.viewManagerMaps$lambda17$lambda7();
            // Any selector outside 0 to 12, including negative numbers, ends up here, so an
            // unexpected selector returns this factory's result rather than throwing.
            default:
                return YYRnDefaultPackage$viewManagerMaps$2.viewManagerMaps$lambda17$lambda8();
        }
    }
}
