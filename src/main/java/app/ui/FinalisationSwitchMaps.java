/*
 * Builds three static tables that map the ordinals of the mesh filtering, mesh resolution and
 * texture resolution enums to case numbers 1 and 2, for switch statements. Any other constant
 * keeps 0 and reaches the default branch. The numbering matches the same three tables in
 * EnumSwitchMaps, though these arrays are separate objects.
 */
package app.ui;

import com.evrivel.realityscan.project.data.FinalisationMeshFiltering;
import com.evrivel.realityscan.project.data.FinalisationMeshResolution;
import com.evrivel.realityscan.project.data.FinalisationTextureRes;

// Ordinal lookup tables for switch statements over the finalisation enums.
public abstract class FinalisationSwitchMaps {

    public static final int[] $SwitchMap$com$epicgames$realityscan$project$data$FinalisationMeshFiltering;
    public static final int[] $SwitchMap$com$epicgames$realityscan$project$data$FinalisationMeshResolution;
    public static final int[] $SwitchMap$com$epicgames$realityscan$project$data$FinalisationTextureRes;

    static {
        int[] filtering = new int[FinalisationMeshFiltering.values().length];
        // A constant missing from the enum at run time raises NoSuchFieldError. It is caught, so
        // the class still initialises with that entry left at 0.
        try {
            filtering[FinalisationMeshFiltering.Smooth.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            filtering[FinalisationMeshFiltering.Detailed.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$epicgames$realityscan$project$data$FinalisationMeshFiltering = filtering;
        int[] resolution = new int[FinalisationMeshResolution.values().length];
        try {
            resolution[FinalisationMeshResolution.Normal.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            resolution[FinalisationMeshResolution.High.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$epicgames$realityscan$project$data$FinalisationMeshResolution = resolution;
        // With three constants, FourK at ordinal 1 and EightK at 2, the array reads {0, 1, 2}, and
        // a switch over it sends the ordinal-0 constant to the default case.
        int[] textureRes = new int[FinalisationTextureRes.values().length];
        try {
            textureRes[FinalisationTextureRes.FourK.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            textureRes[FinalisationTextureRes.EightK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$epicgames$realityscan$project$data$FinalisationTextureRes = textureRes;
    }
}
