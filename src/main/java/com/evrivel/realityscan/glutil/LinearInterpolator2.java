package com.evrivel.realityscan.glutil;

import android.view.animation.Interpolator;

/* Identity interpolation: progress maps to itself. */
public final class LinearInterpolator2 implements Interpolator {
    @Override // android.view.animation.Interpolator
    public final float getInterpolation(float f) {
        // The input is returned unclamped, so values outside 0..1 pass through.
        return f;
    }
}
