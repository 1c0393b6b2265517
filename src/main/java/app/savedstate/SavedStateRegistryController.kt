/*
 * Controls attaching a saved-state registry to its owner's lifecycle. attach may run once, only
 * while the owner is still INITIALIZED; it invokes the attach callback, registers a lifecycle
 * observer wrapping this controller, and then marks it attached.
 */
package app.savedstate

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import app.owner.RegistryOwner
import app.sync.LockObject
import app.ui.DispatchFunction0
import com.evrivel.realityscan.glutil.LifecycleDispatchObserver

class SavedStateRegistryController(
    private val owner: RegistryOwner,
    private val onAttach: DispatchFunction0,
) {

    private val lock = LockObject(12)

    private val components = mutableMapOf<String, Any>()

    private var restoredState: Bundle? = null

    var isRestoreRequested: Boolean = false
        private set

    var isAttached: Boolean = false
        private set

    /**
     * Starts true, so no restored state counts as pending before any restore.
     */
    var isRestoredConsumed: Boolean = true
        private set

    fun attach() {
        check(owner.lifecycle.currentState == Lifecycle.State.INITIALIZED) { "Restarter must be created only during owner's initialization stage" }
        check(!isAttached) { "SavedStateRegistry was already attached." }
        onAttach()
        owner.lifecycle.addObserver(LifecycleDispatchObserver(2, this))
        // Set only after both checks and the observer registration succeed; a failed check leaves
        // it false.
        isAttached = true
    }
}
