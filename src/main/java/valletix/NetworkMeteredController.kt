/*
 * Reports whether work requiring a metered network must wait, based on the tracked network state,
 * and gives scheduler limit 7 while it is blocked.
 */
package valletix

import android.os.Build
import app.work.AnalyticsTracker
import app.work.NetworkType
import constrainttrackers.NetworkStateTracker
import networkstate.NetworkState
import workmodel.PhotoItem

class NetworkMeteredController(tracker: NetworkStateTracker) :
    BaseConstraintController<NetworkState>(tracker) {
    override val schedulerLimit: Int = 7

    override fun matchesConstraint(workSpec: PhotoItem): Boolean {
        return workSpec.constraints.requiredNetworkType == NetworkType.METERED
    }

    override fun isValueConstrained(value: NetworkState): Boolean {
        // From API 26 the network must be both connected and metered, so a connected but unmetered
        // network still counts as constrained.
        if (Build.VERSION.SDK_INT >= 26) {
            return !value.isConnected || !value.isMetered
        }

        // Before API 26 only the connection state is checked.
        AnalyticsTracker.get()

        return !value.isConnected
    }

    companion object {
        private val TAG = AnalyticsTracker.tagWithPrefix("NetworkMeteredCtrlr")
    }
}
