/*
 * Lookup table turning a RenderMode ordinal into a switch case number: Capture gives 1, Review 2,
 * BoundingBox 3, and any other constant stays 0.
 */
package app.camera5;

import com.evrivel.realityscan.scan.RenderMode;

/**
 * Switch table for render modes.
 */
public abstract class RenderModeSwitchMap {
    public static final int[] $SwitchMap$com$epicgames$realityscan$scan$RenderMode;

    static {
        int[] map = new int[RenderMode.values().length];
        // A missing constant throws NoSuchFieldError, which is skipped so the remaining entries
        // still fill.
        try {
            map[RenderMode.Capture.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[RenderMode.Review.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[RenderMode.BoundingBox.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$epicgames$realityscan$scan$RenderMode = map;
    }
}
