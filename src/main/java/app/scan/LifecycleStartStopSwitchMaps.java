/*
 * Static table mapping Lifecycle.Event ordinals to case numbers: ON_START 1, ON_STOP 2, every
 * other event 0. A constant missing at run time is caught and skipped.
 */
package app.scan;

import androidx.lifecycle.Lifecycle;

// Ordinal-to-case table backing a switch over lifecycle start/stop events.
public abstract class LifecycleStartStopSwitchMaps {
    public static final int[] $SwitchMap$androidx$lifecycle$Lifecycle$Event;

    static {
        int[] lifecycleMap = new int[Lifecycle.Event.values().length];
        try {
            lifecycleMap[Lifecycle.Event.ON_START.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            lifecycleMap[Lifecycle.Event.ON_STOP.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$androidx$lifecycle$Lifecycle$Event = lifecycleMap;
    }
}
