/*
 * Continuation object for the static PanelSwitcher.animateSwitch. When resumed it keeps the
 * resumed value, flags label and calls animateSwitch again with the switcher, null placeholders
 * and itself, so the two layouts and the index live in its fields.
 */
package app.ui2;

import com.evrivel.realityscan.view.CollapsiblePanelLayout;

import coroutines.ContinuationImpl;

public final class AnimateSwitchContinuation extends ContinuationImpl {
    public final PanelSwitcher switcher;
    public int label;
    public CollapsiblePanelLayout layout;
    public CollapsiblePanelLayout otherLayout;
    public Object result;
    public int index;

    // Stores the result and re-enters the suspended call.
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets only the sign bit, leaving the resume point in the lower bits intact.
        this.label |= Integer.MIN_VALUE;
        return PanelSwitcher.animateSwitch(this.switcher, null, null, this);
    }

    public AnimateSwitchContinuation(PanelSwitcher panelSwitcher, ContinuationImpl continuation) {
        super(continuation);
        this.switcher = panelSwitcher;
    }
}
