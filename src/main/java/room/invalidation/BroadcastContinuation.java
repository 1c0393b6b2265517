/*
 * Suspension frame for CropEntry.runBroadcast. It keeps the database plus the locals runBroadcast
 * carries across a suspension: the next invalidator, tables, name, state and flags. Resuming
 * stores the delivered value and re-enters runBroadcast with null, 0 and this frame.
 */
package room.invalidation;

import frames.ContinuationImpl;

public final class BroadcastContinuation extends ContinuationImpl {
    public final CropEntry database;
    public Object result;
    public int flags;
    public TableInvalidator next;
    public int mask;
    public String[] tables;
    public String name;
    public int state;

    public BroadcastContinuation(CropEntry CropEntry, ContinuationImpl completedWith) {
        super(completedWith);
        this.database = CropEntry;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks this call as a resumption.
        mask = mask | Integer.MIN_VALUE;
        return CropEntry.runBroadcast(this.database, null, 0, this);
    }
}
