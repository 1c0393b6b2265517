package app.view

import android.view.View
import android.widget.VideoView
import androidx.core.view.ViewCompat

/**
 * What an onboarding page view does while attached: kind 1 plays its VideoView, from the start on each attach,
 * and stops it on detach; kind 2 asks for the window insets again, which a view only gets while attached.
 */
class ViewAttachCallbacks(private val kind: Int) : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(view: View) {
        when (kind) {
            1 -> (view as VideoView).apply { seekTo(0); start() }
            else -> ViewCompat.requestApplyInsets(view)
        }
    }

    override fun onViewDetachedFromWindow(view: View) {
        if (kind == 1) (view as VideoView).pause()
    }
}
