package com.evrivel.realityscan.util

import kotlin.reflect.KMutableProperty0
import state.StateScope

/** A variant of [ObservableFlag] that resets the property to `false` when disposed. */
internal class ResettableProperty(lifecycle: Int, private val property: KMutableProperty0<Boolean>, trampoline: StateScope) :
  ObservableFlag(lifecycle, property::get, trampoline) {

  override fun onDispose() {
    // The flag is cleared first, so it already reads false while the base disposal runs.
    property.set(false)
    super.onDispose()
  }
}
