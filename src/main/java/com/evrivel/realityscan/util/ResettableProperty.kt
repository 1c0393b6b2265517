package com.evrivel.realityscan.util

import kotlin.reflect.KMutableProperty0

/** A variant of [ObservableFlag] that resets the property to `false` when disposed. */
class ResettableProperty(lifecycle: Int, private val property: KMutableProperty0<Boolean>, trampoline: (() -> Unit)?) :
  ObservableFlag(lifecycle, property::get, trampoline) {

  override fun handleOnBackPressed() {
    // The flag is cleared first, so it already reads false while the base disposal runs.
    property.set(false)
    super.handleOnBackPressed()
  }
}
