/*
 * Builds an array, once at class load, indexed by HelpActivity.HelpType ordinal: Navigation maps
 * to 1, Review to 2, Crop to 3, and any other constant to 0.
 */
package com.evrivel.realityscan;

public abstract class HelpTypeSwitchMap {
    // Maps HelpType ordinals to switch case indices
    public static final int[] $SwitchMap$com$epicgames$realityscan$HelpActivity$HelpType;

    static {
        int[] ordinals = new int[HelpActivity.HelpType.values().length];
        // Each assignment sits in its own try block, so if a constant is missing, its slot stays 0
        // and class loading does not fail.
        try {
            ordinals[HelpActivity.HelpType.Navigation.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[HelpActivity.HelpType.Review.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[HelpActivity.HelpType.Crop.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$epicgames$realityscan$HelpActivity$HelpType = ordinals;
    }
}
