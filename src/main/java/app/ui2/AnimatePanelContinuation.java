/*
 * Continuation object for PanelSwitcher.animatePanel. When resumed it records the value it resumed
 * with and calls animatePanel again, passing itself along with null and false in place of the
 * other arguments. Its public fields give that call slots for the job, layouts, iterator, index
 * and flags across a suspension.
 */
package app.ui2;

import app.async.ActiveJob;

import com.evrivel.realityscan.view.CollapsiblePanelLayout;

import coroutines.ContinuationImpl;

import java.util.ArrayList;
import java.util.Iterator;

public final class AnimatePanelContinuation extends ContinuationImpl {
    public final PanelSwitcher switcher;
    public ActiveJob job;
    public CollapsiblePanelLayout layout;
    public Iterator iterator;
    public Object result;
    public ArrayList layouts;
    public boolean collapsed;
    public int label;
    public boolean animated;
    public int index;

    // Stores the result and re-enters the suspended call.
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets only the sign bit, so the lower bits of label, which hold the resume point, stay
        // unchanged and the flag can be tested on its own.
        this.label |= Integer.MIN_VALUE;
        return this.switcher.animatePanel(null, false, false, this);
    }

    /**
     * The caller's continuation is handed to the superclass so the result can be passed back up
     * when this call finishes.
     */
    public AnimatePanelContinuation(PanelSwitcher panelSwitcher, ContinuationImpl continuation) {
        super(continuation);
        this.switcher = panelSwitcher;
    }
}
