/*
 * Lookup table turning a Tool ordinal into a switch case number: Focus gives 1, Exposure 2,
 * WhiteBalance 3, and any other tool stays 0.
 */
package app.camera5;

import com.evrivel.realityscan.scan.pro.Tool;

/**
 * Switch table for the focus, exposure and white balance tools.
 */
public abstract class ToolSwitchMap {
    public static final int[] $SwitchMap$com$epicgames$realityscan$scan$pro$Tool;

    static {
        int[] map = new int[Tool.values().length];
        try {
            // A NoSuchFieldError for a missing constant is skipped, so the other entries still
            // fill.
            map[Tool.Focus.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[Tool.Exposure.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[Tool.WhiteBalance.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$epicgames$realityscan$scan$pro$Tool = map;
    }
}
