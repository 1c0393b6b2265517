/*
 * Abstract base class whose two untyped slots, primary and secondary, hold whatever the chosen
 * constructor received. Each helper casts those slots to the types it expects, so a helper works
 * only on an instance built with the matching constructor. cancelSignal needs the
 * FragmentOperation and CancellationSignal2 pair, and isEffectivelyVisible needs a
 * FragmentOperation in primary. wrapMenuItem needs the Context-only constructor, createLoader
 * needs the Context and Class pair, and register and unregister need the ImageControlBinding
 * constructor. Subclasses supply the filter, flags and start behaviour.
 */
package app.core2

import android.content.Context
import android.content.IntentFilter
import android.hardware.camera2.CameraDevice
import android.net.Uri
import android.view.MenuItem
import a1.ArrayMap
import com.evrivel.realityscan.util.AppBroadcastReceiver
import g5.Formatter2
import java.io.File
import l.MenuItemWrapper
import r1.ActionMenuItem
import u.CameraStateCallback
import u1.CancellationSignal2
import u5.LoadRequest
import u5.Loader
import u5.LoaderFactory
import v5.FileUriLoader
import x2.FragmentOperation
import x2.VisibilityState

abstract class OperationBase : LoaderFactory {
    /**
     * Holds the Context, FragmentOperation or CameraDevice passed to a constructor; after the
     * binding constructor it is null until register stores an AppBroadcastReceiver here.
     */
    @JvmField var primary: Any? = null
    @JvmField var secondary: Any? = null

    constructor(context: Context) {
        primary = context
    }

    constructor(context: Context, clazz: Class<*>) {
        primary = context
        secondary = clazz
    }

    /**
     * Leaves primary null, which register and unregister read as no receiver registered yet.
     */
    constructor(binding: ImageControlBinding) {
        secondary = binding
    }

    constructor(operation: FragmentOperation, signal: CancellationSignal2) {
        primary = operation
        secondary = signal
    }

    constructor(device: CameraDevice, callback: CameraStateCallback) {
        primary = device
        secondary = callback
    }

    abstract fun createFilter(): IntentFilter

    abstract fun getFlags(): Int

    abstract fun start()

    /**
     * Completes the operation only if this signal was actually removed and that removal emptied
     * the set, so a repeated call finds nothing to remove and never completes it twice.
     */
    fun cancelSignal() {
        val operation = primary as FragmentOperation
        val signal = (secondary as CancellationSignal2)
        if (operation.signals.remove(signal) && operation.signals.isEmpty()) {
            operation.complete()
        }
    }

    /**
     * Keeps one MenuItemWrapper per ActionMenuItem in a map created on first use in secondary, so
     * repeated calls with the same item return the same wrapper; any other MenuItem is returned
     * unchanged.
     */
    fun wrapMenuItem(menuItem: MenuItem): MenuItem {
        if (menuItem is ActionMenuItem) {
            val baseActionmenuitem = menuItem
            if (secondary == null) { secondary = ArrayMap<ActionMenuItem, MenuItem>(0) }
            var item = (secondary as ArrayMap<ActionMenuItem, MenuItem>)[baseActionmenuitem]
            if (item == null) {
                item = MenuItemWrapper(primary as Context, baseActionmenuitem)
                (secondary as ArrayMap<ActionMenuItem, MenuItem>)[baseActionmenuitem] = item
            }
            return item
        }
        return menuItem
    }

    fun isEffectivelyVisible(): Boolean {
        val operation = primary as FragmentOperation
        val fragment = operation.fragment
        val alpha = fragment.mView.alpha
        val visibility = VisibilityState.VISIBLE
        var effectiveState = VisibilityState.INVISIBLE
        val viewObject = fragment.mView
        // A fully transparent view that is still VISIBLE counts as INVISIBLE
        if (alpha != 0.0f || viewObject.visibility != 0) {
            // Android's view visibility codes 0, 4 and 8 map to VISIBLE, INVISIBLE and GONE; any
            // other code throws.
            val actualViewVisibility = viewObject.visibility
            if (actualViewVisibility == 0) effectiveState = visibility
            else {
                effectiveState = if (actualViewVisibility != 4) {
                    if (actualViewVisibility != 8) {
                        throw IllegalArgumentException(Formatter2.concat(actualViewVisibility, "Unknown visibility "))
                    }
                    VisibilityState.GONE
                } else VisibilityState.INVISIBLE
            }
        }
        // For example, a GONE view against a final state of INVISIBLE returns true because neither
        // is VISIBLE, while a VISIBLE view against GONE returns false.
        val currentLifecycleState = operation.finalState
        // Same state, or neither of the two states is VISIBLE
        return effectiveState == currentLifecycleState || (effectiveState != visibility && currentLifecycleState != visibility)
    }

    /**
     * Passes the results of request.build for File and for Uri, each paired with the stored Class,
     * to FileUriLoader along with that Class and the Context.
     */
    override fun createLoader(request: LoadRequest): Loader {
        return FileUriLoader(primary as Context,
            request.build(File::class.java, (secondary as Class<*>)),
            request.build(Uri::class.java, (secondary as Class<*>)),
            (secondary as Class<*>)
        )
    }

    /**
     * Unregisters first so that at most one receiver is registered at a time; if the filter has no
     * actions, nothing is registered and primary stays null.
     */
    fun register() {
        unregister()
        val filter = createFilter()
        if (filter.countActions() == 0) return
        if (primary == null) { primary = AppBroadcastReceiver(3, this) }
        (secondary as ImageControlBinding).context.registerReceiver(primary as AppBroadcastReceiver, filter)
    }

    fun unregister() {
        if (primary == null) return
        // Android throws IllegalArgumentException for a receiver that is not registered;
        // swallowing it ensures primary is still cleared.
        try {
            (secondary as ImageControlBinding).context.unregisterReceiver(primary as AppBroadcastReceiver)
        } catch (ignored: IllegalArgumentException) {}
        primary = null
    }
}
