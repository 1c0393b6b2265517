/*
 * Builds two ordinal-indexed tables in one static block, one for RenderMode and one for Tool, each
 * mapping a constant to a case number. Slots never set stay 0.
 */
package app.camera5;

import com.evrivel.realityscan.scan.RenderMode;
import com.evrivel.realityscan.scan.pro.Tool;

/**
 * Switch tables for render modes and for the tools including timed capture.
 */
public abstract class RenderModeToolMaps {
    public static final int[] $SwitchMap$com$epicgames$realityscan$scan$RenderMode;
    public static final int[] $SwitchMap$com$epicgames$realityscan$scan$pro$Tool;

    static {
        // The table is sized from values(), so every ordinal indexes in range. For example,
        // Review's ordinal maps to 2.
        int[] modeMap = new int[RenderMode.values().length];
        // Each entry sits in its own try, so a NoSuchFieldError for one constant leaves the others
        // filled.
        try {
            modeMap[RenderMode.Capture.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            modeMap[RenderMode.Review.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            modeMap[RenderMode.BoundingBox.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$epicgames$realityscan$scan$RenderMode = modeMap;
        // Focus, Exposure and WhiteBalance take cases 1 to 3, and TimedCapture takes 4.
        int[] toolMap = new int[Tool.values().length];
        try {
            toolMap[Tool.Focus.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            toolMap[Tool.Exposure.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            toolMap[Tool.WhiteBalance.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            toolMap[Tool.TimedCapture.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$epicgames$realityscan$scan$pro$Tool = toolMap;
    }
}
