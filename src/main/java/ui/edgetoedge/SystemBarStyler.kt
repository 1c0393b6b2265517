package ui.edgetoedge

import android.os.Build
import activity.Api26EdgeToEdgeImpl
import activity.Api28EdgeToEdgeImpl
import activity.Api29EdgeToEdgeImpl
import activity.Api30EdgeToEdgeImpl
import activity.DarkModeDetector
import activity.LegacyEdgeToEdgeImpl
import activity.SystemBarAppearance
import activity.SystemBarConstants
import app.core2.ActivityHost
import com.google.android.gms.internal.mlkit_vision_face_bundled.x0
import support.WindowSetup

/**
 * Draws the activity edge to edge on API 27 and higher.
 * The status bar is fully transparent, the navigation bar uses the light and dark scrims from
 * [SystemBarConstants], and the styling is applied by the implementation that matches the
 * running Android version.
 */
object SystemBarStyler {

    @JvmField
    val isApi27OrHigher = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1

    @JvmStatic
    fun enableEdgeToEdge(activity: ActivityHost) {
        // Below API 27 the method returns at once, leaving the window untouched.
        if (!isApi27OrHigher) return

        // Both modes use 0, so the status bar stays transparent in light and dark themes.
        val statusBarStyle =
            SystemBarAppearance(
                0,
                0,
            )
        val navigationBarStyle =
            SystemBarAppearance(
                SystemBarConstants.NAVIGATION_BAR_LIGHT_MODE,
                SystemBarConstants.NAVIGATION_BAR_DARK_MODE,
            )

        val view = activity.window.decorView
        val detectDarkMode = DarkModeDetector.INSTANCE

        // Checks run newest first because each uses >=. Reordering would give newer devices an
        // older implementation. API 27 itself gets Api26EdgeToEdgeImpl.
        val impl: x0 =
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> Api30EdgeToEdgeImpl()

                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> Api29EdgeToEdgeImpl()

                Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> Api28EdgeToEdgeImpl()

                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> Api26EdgeToEdgeImpl()

                else -> LegacyEdgeToEdgeImpl()
            }
        // Dark mode is detected once for the status bar and once for the navigation bar, from the
        // same resources.
        impl.b(
            statusBarStyle,
            navigationBarStyle,
            activity.window,
            view,
            detectDarkMode(view.resources),
            detectDarkMode(view.resources),
        )

        impl.a(activity.window)
        WindowSetup.configure(activity.window, true)
    }
}
