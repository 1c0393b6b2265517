/*
 * Invalidator with two extra suspending calls: one awaits an invalidation and one runs a
 * transaction of a given kind. Each takes a continuation and returns an Object.
 */
package room.invalidation;

import frames.SuspendContinuation;

import kotlin.jvm.functions.Function2;

public interface SuspendInvalidator extends TableInvalidator {
    Object awaitInvalidation(SuspendContinuation continuation);

    Object performTransaction(TransactionKind kind, Function2 transaction, SuspendContinuation continuation);
}
