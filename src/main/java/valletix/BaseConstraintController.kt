/*
 * Shared logic for controllers that judge work items against one tracked device value. A subclass
 * supplies matchesConstraint, isValueConstrained and schedulerLimit. isConstrained checks both
 * against the tracker's current value. track turns each tracker change into a ConstraintsState
 * flow and removes its listener when the flow is closed.
 */
package valletix

import app.work.Constraints
import constrainttrackers.ConstraintListener
import constrainttrackers.ConstraintTracker
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import workmodel.PhotoItem

abstract class BaseConstraintController<T>(val tracker: ConstraintTracker<T>) : ConstraintController<T> {
    abstract val schedulerLimit: Int
    abstract fun isValueConstrained(value: T): Boolean

    final override fun isConstrained(workSpec: PhotoItem): Boolean {
        // Because of short-circuiting, the tracker is only read when the item requires this
        // constraint.
        return matchesConstraint(workSpec) && isValueConstrained(tracker.getCurrentValue())
    }

    final override fun track(constraints: Constraints): Flow<ConstraintsState> {
        return callbackFlow {
            val listener = object : ConstraintListener<T> {
                override fun onConstraintChanged(state: T) {
                    trySend(if (isValueConstrained(state)) ConstraintsState.ConstraintsNotMet(schedulerLimit) else ConstraintsState.ConstraintsMet)
                }
            }
            tracker.addListener(listener)
            awaitClose {
                tracker.removeListener(listener)
            }
        }
    }
}
