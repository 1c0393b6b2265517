/*
 * Continuation object for CollapsiblePanelLayout.awaitLayerHeight. Resuming keeps the value it
 * resumed with, flags label and calls awaitLayerHeight again with itself, while the layer field
 * gives that call a slot that survives between suspensions.
 */
package app.ui2;

import androidx.constraintlayout.helper.widget.Layer;

import com.evrivel.realityscan.view.CollapsiblePanelLayout;

import coroutines.ContinuationImpl;

public final class PanelLayoutContinuation extends ContinuationImpl {
    public final CollapsiblePanelLayout layout;
    public int label;
    public Layer layer;
    public Object result;

    // Stores the result and re-enters the suspended call.
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Only the sign bit is set, so the resume point kept in the lower bits of label is
        // preserved.
        this.label |= Integer.MIN_VALUE;
        return this.layout.awaitLayerHeight(this);
    }

    public PanelLayoutContinuation(CollapsiblePanelLayout collapsiblePanelLayout, ContinuationImpl continuation) {
        super(continuation);
        this.layout = collapsiblePanelLayout;
    }
}
