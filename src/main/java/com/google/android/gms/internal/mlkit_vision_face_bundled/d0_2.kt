package com.google.android.gms.internal.mlkit_vision_face_bundled

import android.widget.ProgressBar

/** The app's progress-bar setup. */
object d0_2 {
    /** The info panel's progress is given in thousandths (0..1000). */
    @JvmStatic
    fun a(bar: ProgressBar) {
        bar.max = 1000
    }
}
