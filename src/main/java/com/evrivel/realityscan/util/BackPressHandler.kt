package com.evrivel.realityscan.util

import androidx.activity.OnBackPressedCallback
import com.google.android.gms.internal.mlkit_vision_face_bundled.j1_2
import kotlin.reflect.KProperty0

/** Takes back presses while [condition] holds and runs [onBack] instead of leaving the screen. */
class BackPressHandler(private val condition: KProperty0<Boolean>, private val onBack: () -> Unit) :
    OnBackPressedCallback(condition.get()) {

    override fun handleOnBackPressed() = onBack()

    /** Follows the condition's bindable property through [notifier]. */
    fun register(notifier: ChangeNotifier) {
        notifier.observe(intArrayOf(j1_2.a(condition.name))) { isEnabled = condition.get() }
    }
}
