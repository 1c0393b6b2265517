package com.evrivel.realityscan.util

import app.ui.DispatchFunction0
import c.x_2

/**
 * Starts from the value of [getter]; [register] listens for changes to [fieldIds].
 */
open class ObservableFlag(
    val fieldIds: IntArray,
    val getter: () -> Boolean,
    val onRelease: (() -> Unit)?
) : x_2(getter()) {

    constructor(
        fieldId: Int,
        getter: () -> Boolean,
        onRelease: (() -> Unit)?
    ) : this(intArrayOf(fieldId), getter, onRelease)

    /**
     * With a null onRelease this does nothing.
     */
    override fun a() {
        onRelease?.invoke()
    }

    fun register(notifier: ChangeNotifier) {
        // The ids are copied, so later changes to fieldIds don't reach this registration.
        notifier.observe(fieldIds.copyOf(), DispatchFunction0(10, this))
    }
}
