/*
 * One controller class covers several constraints, chosen by mode: charging (0), device idle (1),
 * connected network (2), unmetered network (3), and storage not low for any other mode. Each
 * constructor fixes mode and limit. matchesConstraint picks the work item's requirement for that
 * mode. isValueConstrained reads the tracker value as a Boolean or a NetworkState. schedulerLimit
 * returns limit whatever the mode.
 */
package valletix

import android.os.Build
import app.work.NetworkType
import constrainttrackers.ConstraintTracker
import constrainttrackers.NetworkStateTracker
import constrainttrackers.PowerStateCallback
import networkstate.NetworkState
import workmodel.PhotoItem

@Suppress("UNCHECKED_CAST")
class NetworkStateController :
    BaseConstraintController<Any> {
    /**
     * In the Boolean modes a false tracker value means constrained, so a false value returns true.
     */
    override fun isValueConstrained(value: Any): Boolean {
        return when (mode) {
            0 -> !(value as Boolean)
            1 -> !(value as Boolean)
            2 -> {
                val state = value as NetworkState
                if (Build.VERSION.SDK_INT >= 26) {
                    !state.isConnected || !state.isValidated
                } else {
                    !state.isConnected
                }
            }
            // Mode 3 blocks when the network is disconnected or metered, so a connected metered
            // network returns true.
            3 -> {
                val state = (value as NetworkState)
                !state.isConnected || state.isMetered
            }
            else -> !(value as Boolean)
        }
    }

    override val schedulerLimit: Int
        get(): Int {
            return when (mode) {
                0 -> limit
                1 -> limit
                2 -> limit
                3 -> limit
                else -> limit
            }
        }

    // Selects which constraint this controller checks.
    val mode: Int

    override fun matchesConstraint(workSpec: PhotoItem): Boolean {
        return when (mode) {
            0 -> workSpec.constraints.requiresCharging
            1 -> workSpec.constraints.requiresDeviceIdle
            2 -> workSpec.constraints.requiredNetworkType == NetworkType.CONNECTED
            // TEMPORARILY_UNMETERED only matches from API 30; below that, such items do not match
            // mode 3.
            3 ->
                workSpec.constraints.requiredNetworkType == NetworkType.UNMETERED ||
                    (
                        Build.VERSION.SDK_INT >= 30 &&
                            workSpec.constraints.requiredNetworkType == NetworkType.TEMPORARILY_UNMETERED
                        )
            else -> workSpec.constraints.requiresStorageNotLow
        }
    }

    val limit: Int

    constructor(tracker: PowerStateCallback) : super(tracker as ConstraintTracker<Any>) {
        mode = 0
        limit = 6
    }

    /**
     * The Byte and Char parameters only select a constructor overload; their values are never
     * read.
     */
    constructor(tracker: PowerStateCallback, variant: Byte) : super(tracker as ConstraintTracker<Any>) {
        mode = 1
        limit = 5
    }

    /**
     * Network modes take their mode from the caller, and every branch sets limit 7.
     */
    constructor(tracker: NetworkStateTracker, mode: Int) : super(tracker as ConstraintTracker<Any>) {
        this.mode = mode
        when (mode) {
            3 -> limit = 7
            else -> limit = 7
        }
    }

    constructor(tracker: PowerStateCallback, variant: Char) : super(tracker as ConstraintTracker<Any>) {
        mode = 4
        limit = 9
    }
}
