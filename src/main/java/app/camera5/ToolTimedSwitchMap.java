/*
 * Lookup table turning a Tool ordinal into a switch case number: Focus gives 1, Exposure 2,
 * WhiteBalance 3, TimedCapture 4. Any unlisted tool keeps 0.
 */
package app.camera5;

import com.evrivel.realityscan.scan.pro.Tool;

/**
 * Switch table for the tools including timed capture.
 */
public abstract class ToolTimedSwitchMap {
    public static final int[] $SwitchMap$com$epicgames$realityscan$scan$pro$Tool;

    static {
        // The table is sized from values(), so every ordinal indexes in range, and each try lets
        // the other entries fill if one constant is missing.
        int[] map = new int[Tool.values().length];
        try {
            map[Tool.Focus.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[Tool.Exposure.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[Tool.WhiteBalance.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[Tool.TimedCapture.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$epicgames$realityscan$scan$pro$Tool = map;
    }
}
