/*
 * Listens for child additions and removals in a view group, in one of two modes set by the
 * constructor. In kind 0 it passes both events on to the CoordinatorLayout's v0 listener, calling
 * p(2) on the layout before forwarding a removal. In kind 1 it waits until a SplashScreenView is
 * added, computes system window insets on that view's root, and then clears the hierarchy listener
 * of the activity's decor view.
 */
package app.splash

import android.graphics.Rect
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.window.SplashScreenView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.predraw.SplashScreenHost
import com.evrivel.realityscan.MainActivity

class SplashHierarchyListener : ViewGroup.OnHierarchyChangeListener {
    // 0: forwards hierarchy changes of a CoordinatorLayout; 1: waits for the splash screen view of MainActivity.
    @JvmField val kind: Int
    @JvmField val target: KeyEvent.Callback

    private fun ignoreChildViewAdded(parent: View?, child: View?) { }

    constructor(coordinatorLayout: CoordinatorLayout) {
        kind = 0
        target = coordinatorLayout
    }

    /**
     * The splash screen host is not kept; only the activity is stored as the target.
     */
    constructor(splashScreen: SplashScreenHost, activity: MainActivity) {
        kind = 1
        target = activity
    }

    override fun onChildViewAdded(parent: View?, child: View?) {
        when (kind) {
            0 -> {
                val coordinatorLayout = target as CoordinatorLayout
                coordinatorLayout.v0?.onChildViewAdded(parent, child)
            }
            else -> if (child is SplashScreenView) {
                val activity = target as MainActivity
                val windowInsets = WindowInsets.Builder().build()
                // The rect starts at the widest possible bounds and is filled in by the insets
                // call below.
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
    }

    override fun onChildViewRemoved(parent: View?, child: View?) {
        when (kind) {
            0 -> {
                val coordinatorLayout = target as CoordinatorLayout
                coordinatorLayout.p(2)
                coordinatorLayout.v0?.onChildViewRemoved(parent, child)
            }
            else -> return
        }
    }
}
