/*
 * Hosts the activity's splash screen. initSplash applies the activity theme and puts a hierarchy
 * listener on the decor view. setKeepOnScreenCondition stores the ready check and hooks a pre-draw
 * waiter onto the content view's tree observer.
 */
package app.predraw

import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import app.preview.CameraListener
import app.splash.SplashViewListener
import com.evrivel.realityscan.MainActivity

class SplashScreenHost(activity: MainActivity) : CameraListener(activity) {

    private val hierarchyListener = SplashViewListener(activity)

    private var preDrawListener: PreDrawWaiter? = null

    override fun initSplash() {
        val activity = activity as MainActivity
        val theme = activity.getTheme()
        applyTheme(theme, TypedValue())
        // The decor view is cast to ViewGroup because only a ViewGroup accepts a hierarchy change
        // listener.
        activity.window.decorView.let { it as ViewGroup }
            .setOnHierarchyChangeListener(hierarchyListener)
    }

    override fun setKeepOnScreenCondition(keepOnScreenCondition: ReadyCheck) {
        this.condition = keepOnScreenCondition
        val activity = activity as MainActivity
        val view = activity.findViewById<View>(android.R.id.content)
        val viewTreeObserver = view.viewTreeObserver
        // Each call replaces the earlier waiter instead of stacking another. Removal is skipped on
        // a dead observer, which would throw.
        preDrawListener?.let { listener ->
            if (viewTreeObserver.isAlive) viewTreeObserver.removeOnPreDrawListener(listener)
        }
        viewTreeObserver.addOnPreDrawListener(
            PreDrawWaiter(this, view, 1).also { preDrawListener = it }
        )
    }
}
