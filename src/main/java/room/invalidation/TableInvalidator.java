/*
 * Single suspending call that runs an invalidation for a name, using a one-argument transaction
 * function.
 */
package room.invalidation;

import frames.ContinuationImpl;

import kotlin.jvm.functions.Function1;

public interface TableInvalidator {
    Object performInvalidation(String str, Function1 transaction, ContinuationImpl continuation);
}
