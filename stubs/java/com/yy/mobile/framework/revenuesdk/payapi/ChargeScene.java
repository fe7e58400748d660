// Stand-in for the revenue (billing) SDK: the scene a charge is made in, as the business names it.
package com.yy.mobile.framework.revenuesdk.payapi;

public class ChargeScene {
    public final String scene;
    public final String subScene;

    public ChargeScene(String scene, String subScene) {
        this.scene = scene;
        this.subScene = subScene;
    }

    @Override
    public String toString() {
        return "ChargeScene{scene=" + scene + ", subScene=" + subScene + "}";
    }
}
