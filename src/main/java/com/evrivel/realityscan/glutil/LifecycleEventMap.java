/*
 * Builds a table at class load that maps each Lifecycle.Event ordinal to a case number: ON_START
 * to 1, ON_STOP to 2, ON_DESTROY to 3, and every other event to 0.
 */
package com.evrivel.realityscan.glutil;

import androidx.lifecycle.Lifecycle;

public abstract class LifecycleEventMap {
    /* Case indices for switches over lifecycle events, keyed by ordinal. */
    public static final int[] $SwitchMap$androidx$lifecycle$Lifecycle$Event;

    static {
        int[] ordinals = new int[Lifecycle.Event.values().length];
        // Each NoSuchFieldError is swallowed, so an event missing at run time leaves its slot at 0
        // instead of failing class initialisation.
        try {
            ordinals[Lifecycle.Event.ON_START.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[Lifecycle.Event.ON_STOP.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[Lifecycle.Event.ON_DESTROY.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$androidx$lifecycle$Lifecycle$Event = ordinals;
    }
}
