/*
 * One class serves three callback interfaces. Each one casts the shared target to the type it
 * expects, so an instance works only through the interface that matches its target. The insets
 * path pads a view by the system bars that mode selects plus the extra insets held as target.
 */
package app.ui

import android.hardware.camera2.TotalCaptureResult
import android.view.View
import androidx.core.graphics.Insets
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import com.google.android.material.sidesheet.SideSheetBehavior
import g0.p0_2
import sa.b_2
import t.l0_2

/**
 * Shared callback; [mode] is used by whichever of the callbacks is invoked on [target].
 */
class CallbackAdapter(private val mode: Int, private val target: Any)
 : j0.a_2<Any?, Any?>,
    a2.w_2,
    OnApplyWindowInsetsListener
{

    // Stores the insets as the target that onApplyWindowInsets later adds to the bar insets.
    constructor(mode: Int, insets: Insets) : this(mode, insets as Any)

    override fun apply(it: Any?): b_2<Any?> {
        target as l0_2
        (it as TotalCaptureResult).let{ c ->
            if (p0_2.i(mode, c)) {
                target.g = l0_2.k
            }
            return target.i.b(c)
        }
    }

    override fun d(view: View): Boolean {
        target as SideSheetBehavior<*>
        target.v(mode)
        return true
    }

    override fun onApplyWindowInsets(v: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        target as Insets
        val bars = windowInsets.getInsets(mode)
        val padding = Insets.add(bars, target)
        v.setPadding(
            padding.left,
            padding.top,
            padding.right,
            padding.bottom
        )
        // Returning CONSUMED keeps the same insets from being applied again by child views.
        return WindowInsetsCompat.CONSUMED
    }
}
