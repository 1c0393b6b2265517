/*
 * Suspension frame for CropEntry.runInit. The database, a saved first value and flags survive
 * between suspensions. Each resumption stores the result and calls runInit again with this frame.
 */
package room.invalidation;

import frames.ContinuationImpl;

public final class InitContinuation extends ContinuationImpl {
    public final CropEntry database;
    public Object result;
    public Object first;
    public int flags;

    public InitContinuation(CropEntry CropEntry, ContinuationImpl completedWith) {
        super(completedWith);
        this.database = CropEntry;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks this call as a resumption.
        flags = flags | Integer.MIN_VALUE;
        return CropEntry.runInit(this.database, null, this);
    }
}
