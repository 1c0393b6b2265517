/*
 * Maps each MedianType ordinal to a fixed case number, Average 1, Lower 2 and Upper 3, for
 * switches over that enum. A constant missing at run time raises NoSuchFieldError, is skipped, and
 * leaves its slot at 0.
 */
package app.ui;

import com.evrivel.realityscan.util.ext.MedianType;

public abstract class MedianTypeMap {
    public static final int[] $SwitchMap$com$epicgames$realityscan$util$ext$MedianType;

    static {
        int[] ordinals = new int[MedianType.values().length];
        try {
            ordinals[MedianType.Average.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[MedianType.Lower.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[MedianType.Upper.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$com$epicgames$realityscan$util$ext$MedianType = ordinals;
    }
}
