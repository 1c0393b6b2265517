/*
 * Continuation object for the static CollapsiblePanelLayout.animateTranslation. Resuming stores
 * the value it resumed with, flags label and re-invokes animateTranslation with the layout, this
 * object, and null or false in place of every other argument. Its public fields provide slots for
 * the collapse and animate flags, the layer, both views and the block across a suspension.
 */
package app.ui2;

import android.view.View;

import androidx.constraintlayout.helper.widget.Layer;

import com.evrivel.realityscan.view.CollapsiblePanelLayout;

import coroutines.ContinuationImpl;

import kotlin.jvm.functions.Function2;

public final class PanelToggleContinuation extends ContinuationImpl {
    public final CollapsiblePanelLayout layout;
    public boolean collapse;
    public boolean animate;
    public Layer layer;
    public View view;
    public View otherView;
    public Object result;
    public Function2 block;
    public int label;

    // Stores the result and re-enters the suspended call.
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Only the sign bit is set, so the lower bits of label keep the resume point.
        this.label |= Integer.MIN_VALUE;
        return CollapsiblePanelLayout.animateTranslation(this.layout, null, null, null, false, false, null, this);
    }

    public PanelToggleContinuation(CollapsiblePanelLayout collapsiblePanelLayout, ContinuationImpl continuation) {
        super(continuation);
        this.layout = collapsiblePanelLayout;
    }
}
