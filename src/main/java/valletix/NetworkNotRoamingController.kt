/*
 * Blocks work whose required network type is NOT_ROAMING until the tracked network is connected
 * and not roaming, and reports scheduler limit 7 while blocked.
 */
package valletix

import app.work.AnalyticsTracker
import app.work.NetworkType
import constrainttrackers.NetworkStateTracker
import networkstate.NetworkState
import workmodel.PhotoItem

class NetworkNotRoamingController(tracker: NetworkStateTracker) :
    BaseConstraintController<NetworkState>(tracker) {
    override val schedulerLimit: Int = 7

    override fun matchesConstraint(workSpec: PhotoItem): Boolean {
        return workSpec.constraints.requiredNetworkType == NetworkType.NOT_ROAMING
    }

    override fun isValueConstrained(value: NetworkState): Boolean {
        // Either a lost connection or a roaming network keeps the constraint unmet.
        return !value.isConnected || !value.isNotRoaming
    }

    companion object {
        private val TAG = AnalyticsTracker.tagWithPrefix("NetworkNotRoamingCtrlr")
    }
}
