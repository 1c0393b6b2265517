/*
 * Layout listener with two modes chosen by constructor. One resumes a suspended coroutine the
 * first time the view has a non-empty size. The other shows the view through a presenter on every
 * layout while the view is visible.
 */
package app.ui

import android.view.View
import ba.ViewPresenter
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

class LayoutChangeListener private constructor(private val kind: Int, private val view: View, private val payload: Any)
    : View.OnLayoutChangeListener
{
    constructor(view: View, cont: CancellableContinuation<Unit>) : this(0, view, cont)
    constructor(presenter: ViewPresenter, scanHost: View) : this(1, scanHost, presenter)

    @Suppress("UNCHECKED_CAST")
    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        when (kind) {
            0 -> { // Resume once the view has a non-empty size.
                (payload as CancellableContinuation<Unit>).apply {
                    // A zero width or height keeps the listener registered, so a later layout can
                    // try again.
                    if (top == bottom || left == right) return
                    view.removeOnLayoutChangeListener(this@LayoutChangeListener)
                    // The check skips a continuation that is no longer active, for example one
                    // already cancelled.
                    if (isActive) {
                        resume(Unit)
                    }
                }
            }
            else -> {
                if (view.visibility == View.VISIBLE) {
                    (payload as ViewPresenter).let {
                        it.show(view)
                    }
                }
            }
        }
    }

}
