/*
 * Suspension frame for CropEntry.runMultiInvalidation. It holds the database and each local that
 * call carries across suspensions: the next entry, tracker, names array, count, name and two int
 * slots. Each resumption records the result and sets the resumed bit. It then re-enters
 * runMultiInvalidation with null and 0 as the other arguments.
 */
package room.invalidation;

import frames.ContinuationImpl;

public final class MultiInvalidationContinuation extends ContinuationImpl {
    public final CropEntry database;
    public Object result;
    public int flags;
    public CropEntry next;
    public TableInvalidator tracker;
    public int flag;
    public String[] names;
    public int count;
    public String name;
    public int what;

    public MultiInvalidationContinuation(CropEntry CropEntry, ContinuationImpl completedWith) {
        super(completedWith);
        this.database = CropEntry;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks this call as a resumption.
        flags = flags | Integer.MIN_VALUE;
        return CropEntry.runMultiInvalidation(this.database, null, 0, this);
    }
}
