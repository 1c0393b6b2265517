/*
 * Exception wrapping a ConnectionOutcome, and only accepting one that has a non-zero status and a
 * resolution.
 */
package app.connection;

import status.ConnectionOutcome;

public final class ResolvableConnectionException extends Exception {
    public final ConnectionOutcome connectionResult;

    /**
     * Requires a result with a non-zero status code and a resolution.
     */
    public ResolvableConnectionException(ConnectionOutcome connectionResult) {
        // statusCode is read first, so a null connectionResult throws NullPointerException here.
        // The check runs before the field is assigned.
        Checks.checkState(
                "ResolvableConnectionException can only be created with a connection result " +
                        "containing a resolution.",
                (connectionResult.statusCode != 0) && (connectionResult.resolution != null)
        );
        this.connectionResult = connectionResult;
    }
}
