/*
 * A back-press callback that is enabled while getter returns true and runs onRelease when back is
 * pressed; register re-reads getter whenever a listed field changes.
 */
package com.evrivel.realityscan.util

import androidx.activity.OnBackPressedCallback

/**
 * Starts from the value of [getter]; [register] listens for changes to [fieldIds].
 */
open class ObservableFlag(
    val fieldIds: IntArray,
    val getter: () -> Boolean,
    val onRelease: (() -> Unit)?
) : OnBackPressedCallback(getter()) {

    constructor(
        fieldId: Int,
        getter: () -> Boolean,
        onRelease: (() -> Unit)?
    ) : this(intArrayOf(fieldId), getter, onRelease)

    override fun handleOnBackPressed() {
        onRelease?.invoke()
    }

    fun register(notifier: ChangeNotifier) {
        // A copy is passed, so later writes to fieldIds do not change what is observed.
        notifier.observe(fieldIds.copyOf()) {
            isEnabled = getter()
        }
    }
}
