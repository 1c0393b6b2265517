/*
 * Reacts to change notifications from an observable list, where kind picks what to update: a
 * MultiTypeHolder's cached value, or the photo count held by one of two scan activities.
 */
package com.evrivel.realityscan.util

import com.evrivel.realityscan.scan.ar.ScanArActivity
import com.evrivel.realityscan.scan.pro.ScanProActivity
import observable.ObservableList
import observable.PropertyChangedCallback

class CallbackAdapter(val owner: Any, val target: ObservableList, private val kind: Int) : PropertyChangedCallback() {
  override fun onPropertyChanged(position: Int, sender: ObservableList?) {
    when (kind) {
      0 -> with (owner as MultiTypeHolder) {
        val latest = (value as GltfReader).invoke()
        // Fires only when the recomputed value differs, passing the holder's count as the changed
        // field number.
        if (extra != latest) {
          extra = latest
          target.notifyPropertyChanged(count)
        }
      }
      1 -> with ((owner as ScanArActivity).viewState) {
        photoCount = (target as ArCaptureList).items.size
      }
      else -> with ((owner as ScanProActivity).scanState) {
        photoCount = (target as ProCaptureList).items.size
      }
    }
  }
}
