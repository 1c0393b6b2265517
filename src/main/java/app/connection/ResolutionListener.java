/*
 * Callback handed a ConnectionOutcome through its single method, onResolution.
 */
package app.connection;

import status.ConnectionOutcome;

public interface ResolutionListener {
    void onResolution(ConnectionOutcome previousConnectionResolution);
}
