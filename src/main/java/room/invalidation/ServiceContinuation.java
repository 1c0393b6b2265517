/*
 * Suspension frame for the instance method runService. It stores the database, a pooled connection
 * kept across suspensions, and flags. Resuming saves the result, marks the frame resumed and calls
 * runService on the same database with this frame.
 */
package room.invalidation;

import frames.ContinuationImpl;
import pool.PooledConnection;

public final class ServiceContinuation extends ContinuationImpl {
    public final CropEntry database;
    public Object result;
    public PooledConnection next;
    public int flags;

    public ServiceContinuation(CropEntry CropEntry, ContinuationImpl completedWith) {
        super(completedWith);
        this.database = CropEntry;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks this call as a resumption.
        flags = flags | Integer.MIN_VALUE;
        return this.database.runService(this);
    }
}
