package com.dralatec.bf8.view.GalleryView;

/** Reaches FancyCoverFlow's package-private position math from the wheel test. */
public final class FancyCoverFlowTestAccess {
    public static float amount(float childCenter, float center, float distance) {
        return FancyCoverFlow.effectsAmount(childCenter, center, distance);
    }

    public static float scale(float amount, float unselectedScale) {
        return FancyCoverFlow.scaleFor(amount, unselectedScale);
    }
}
