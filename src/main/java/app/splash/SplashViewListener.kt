/*
 * Watches views added under the parent it is registered on; when one is a SplashScreenView, it
 * clears the hierarchy-change listener of MainActivity's decor view, so that listener hears of no
 * later additions.
 */
package app.splash

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.window.SplashScreenView
import com.evrivel.realityscan.MainActivity

/** Waits for the system's splash screen view in MainActivity's window (SplashHierarchyListener kind 1). */
class SplashViewListener(private val activity: MainActivity) : ViewGroup.OnHierarchyChangeListener {
    /**
     * Any child that isn't a SplashScreenView, null included, is ignored.
     */
    override fun onChildViewAdded(parent: View?, child: View?) {
        if (child is SplashScreenView) {
            val windowInsets = WindowInsets.Builder().build()
            val systemWindowInsets = Rect(
                Int.MIN_VALUE,
                Int.MIN_VALUE,
                Int.MAX_VALUE,
                Int.MAX_VALUE
            )
            // The outcome of this check is not used.
            if (windowInsets === child.rootView.computeSystemWindowInsets(windowInsets, systemWindowInsets)) {
                systemWindowInsets.isEmpty
            }
            (activity.window.decorView as ViewGroup).setOnHierarchyChangeListener(null)
        }
    }

    /**
     * Removals need no handling.
     */
    override fun onChildViewRemoved(parent: View?, child: View?) = Unit
}
