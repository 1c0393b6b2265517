/*
 * Builds a lookup table from each TipsActivity.TipsType constant's ordinal to a fixed case number,
 * 1 for Ar, 2 for CameraControls and 3 for MeshTools, so a switch can branch on these numbers.
 */
package com.evrivel.realityscan.scan;

public abstract class TipsTypeSwitchMap {
    public static final int[] $SwitchMap$com$epicgames$realityscan$scan$TipsActivity$TipsType;

    static {
        int[] iArr = new int[TipsActivity.TipsType.values().length];
        // Each store has its own guard: if a constant is missing at run time, the NoSuchFieldError
        // is swallowed and that slot stays 0, while the other constants are still mapped.
        try {
            iArr[TipsActivity.TipsType.Ar.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[TipsActivity.TipsType.CameraControls.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[TipsActivity.TipsType.MeshTools.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$epicgames$realityscan$scan$TipsActivity$TipsType = iArr;
    }
}
