/*
 * Zero-argument function whose kind, fixed at construction, chooses the action invoke runs on an
 * AnchorPoses owner. invoke always returns Unit.
 */
package app.camera5;

import com.evrivel.realityscan.util.DebouncedSetter;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import poses.AnchorPoses;

/**
 * Runs one of two actions on the owner, selected by kind.
 */
public final class ThunkAction implements Function0 {
    public final int kind;
    public final AnchorPoses owner;

    public ThunkAction(AnchorPoses owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            // Sets owner.state to false through a DebouncedSetter cast, which throws
            // ClassCastException if state is another type.
            case 0:
                ((DebouncedSetter) owner.state).setValue(Boolean.FALSE);
                break;
            // Any kind other than 0, such as 1 or -5, calls update.
            default:
                owner.update();
                break;
        }
        return Unit.INSTANCE;
    }
}
