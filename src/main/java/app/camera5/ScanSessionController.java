/*
 * Closeable session contract with a save step and an awaited result.
 */
package app.camera5;

import continuation.ContinuationImpl;

public interface ScanSessionController extends AutoCloseable {
    Object runStep(ScanSaveContinuation continuation);

    Object awaitResult(ContinuationImpl continuation);
}
