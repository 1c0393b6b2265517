/*
 * Builds a lookup from each BoundingBox.View constant's ordinal to a fixed case number, Front 1
 * through Right 6, so a switch over views keeps its numbering even if the enum is reordered.
 */
package app.ui;

import com.evrivel.realityscan.model.BoundingBox;

public abstract class BoundingBoxViewMap {
    public static final int[] $SwitchMap$com$epicgames$realityscan$model$BoundingBox$View;

    static {
        // The array spans every constant, and each assignment is wrapped so that a constant
        // missing at run time throws NoSuchFieldError, is skipped, and leaves its slot at 0, which
        // matches no case.
        int[] ordinals = new int[BoundingBox.View.values().length];
        try {
            ordinals[BoundingBox.View.Front.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[BoundingBox.View.Back.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[BoundingBox.View.Top.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[BoundingBox.View.Bottom.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[BoundingBox.View.Left.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[BoundingBox.View.Right.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$com$epicgames$realityscan$model$BoundingBox$View = ordinals;
    }
}
