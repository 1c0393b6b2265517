/*
 * Suspension frame for CropEntry.runTable. It keeps the target entry, a next entry and a pooled
 * connection across suspensions. Resuming stores the input and re-enters runTable with this frame.
 */
package room.invalidation;

import frames.ContinuationImpl;
import pool.PooledConnection;

public final class TableContinuation extends ContinuationImpl {
    public final CropEntry target;
    public Object input;
    public int flags;
    public CropEntry next;
    public PooledConnection sender;

    public TableContinuation(CropEntry CropEntry, ContinuationImpl completedWith) {
        super(completedWith);
        this.target = CropEntry;
    }

    @Override
    public final Object invokeSuspend(Object input) {
        this.input = input;
        // The sign bit marks this call as a resumption.
        flags = flags | Integer.MIN_VALUE;
        return CropEntry.runTable(this.target, this);
    }
}
