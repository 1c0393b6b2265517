/*
 * Handles a throwable by kind: 0 cancels an animator, 1 calls cancel(false) on a b_2, and any
 * other kind throws a database-open error that wraps the throwable.
 */
package app.ui

import android.animation.ValueAnimator
import sa.b_2

class ErrorHandler(val kind: Int, val payload: Any?) : (Throwable?) -> Unit {

    override fun invoke(it: Throwable?) {
        when (kind) {
            0 -> (payload as ValueAnimator).cancel()
            1 -> (payload as b_2<*>).cancel(false)
            else -> throw IllegalStateException("Unable to open database '${payload as String?}'." +
                    " Was a proper path / name used in Room's database builder?", it)
        }
    }

}
