/*
 * Builds five static int tables that translate an enum constant's ordinal into a small case number
 * for switch statements. They cover ProjectCreator, the three finalisation enums and
 * BoundingBox.View. Each table is sized by values().length, so a constant that is not listed keeps
 * 0, which no case uses, and falls to the default branch.
 */
package app.ui;

import com.evrivel.realityscan.model.BoundingBox;
import com.evrivel.realityscan.project.data.FinalisationMeshFiltering;
import com.evrivel.realityscan.project.data.FinalisationMeshResolution;
import com.evrivel.realityscan.project.data.FinalisationTextureRes;
import com.evrivel.realityscan.project.data.ProjectCreator;

// Ordinal lookup tables for switch statements over project and bounding box enums.
public abstract class EnumSwitchMaps {

    public static final int[] $SwitchMap$com$epicgames$realityscan$project$data$ProjectCreator;
    public static final int[] $SwitchMap$com$epicgames$realityscan$project$data$FinalisationMeshResolution;
    public static final int[] $SwitchMap$com$epicgames$realityscan$project$data$FinalisationMeshFiltering;
    public static final int[] $SwitchMap$com$epicgames$realityscan$project$data$FinalisationTextureRes;
    public static final int[] $SwitchMap$com$epicgames$realityscan$model$BoundingBox$View;

    static {
        // If ProjectCreator declared three constants, for example, this array would have length 3,
        // and the constant that is neither ArMode nor ProMode would map to 0.
        int[] creators = new int[ProjectCreator.values().length];
        // Catching NoSuchFieldError lets class initialisation continue when the enum present at
        // run time lacks a listed constant; that entry is simply left at 0.
        try {
            creators[ProjectCreator.ArMode.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            creators[ProjectCreator.ProMode.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$epicgames$realityscan$project$data$ProjectCreator = creators;
        // Numbering restarts at 1 in every table, so a case value only has meaning together with
        // the table it comes from.
        int[] resolution = new int[FinalisationMeshResolution.values().length];
        try {
            resolution[FinalisationMeshResolution.Normal.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            resolution[FinalisationMeshResolution.High.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$epicgames$realityscan$project$data$FinalisationMeshResolution = resolution;
        int[] filtering = new int[FinalisationMeshFiltering.values().length];
        try {
            filtering[FinalisationMeshFiltering.Smooth.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            filtering[FinalisationMeshFiltering.Detailed.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$epicgames$realityscan$project$data$FinalisationMeshFiltering = filtering;
        int[] textureRes = new int[FinalisationTextureRes.values().length];
        try {
            textureRes[FinalisationTextureRes.FourK.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            textureRes[FinalisationTextureRes.EightK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$epicgames$realityscan$project$data$FinalisationTextureRes = textureRes;
        // The six views get 1 through 6 in the listed order, independent of their ordinals; if Top
        // had ordinal 0, views[0] would still be 3.
        int[] views = new int[BoundingBox.View.values().length];
        try {
            views[BoundingBox.View.Front.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            views[BoundingBox.View.Back.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            views[BoundingBox.View.Top.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            views[BoundingBox.View.Bottom.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            views[BoundingBox.View.Left.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            views[BoundingBox.View.Right.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$epicgames$realityscan$model$BoundingBox$View = views;
    }
}
