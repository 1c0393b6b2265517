/*
 * Maps MedianType ordinals to case numbers 1 to 3 for Lower, Upper and Average. A constant missing
 * at run time is skipped through the caught NoSuchFieldError, and any unlisted one stays 0.
 */
package app.ui;

import com.evrivel.realityscan.util.ext.MedianType;

// Ordinal lookup table for switch statements over MedianType.
public abstract class MedianTypeSwitchMap {

    public static final int[] $SwitchMap$com$epicgames$realityscan$util$ext$MedianType;

    static {
        int[] medianTypes = new int[MedianType.values().length];
        try {
            medianTypes[MedianType.Lower.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            medianTypes[MedianType.Upper.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            medianTypes[MedianType.Average.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$epicgames$realityscan$util$ext$MedianType = medianTypes;
    }
}
