package app.preview

import android.app.Activity
import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import app.predraw.PreDrawWaiter
import app.predraw.ReadyCheck
import com.evrivel.realityscan.R

/**
 * Holds an activity's splash: the splash window (the activity's starting theme) stays until the first frame
 * that [condition] no longer holds back, and the theme named by postSplashScreenTheme replaces the starting one.
 */
open class CameraListener(@JvmField val activity: Activity) {
    /** Asked before each frame while it is set; true keeps the splash on screen. */
    @JvmField
    var condition: ReadyCheck? = null

    open fun initSplash() {
        applyTheme(activity.theme, TypedValue())
    }

    open fun setKeepOnScreenCondition(keepOnScreenCondition: ReadyCheck) {
        condition = keepOnScreenCondition
        val content = activity.findViewById<View>(android.R.id.content)
        content.viewTreeObserver.addOnPreDrawListener(PreDrawWaiter(this, content, 0))
    }

    /** Applies the theme that the starting theme names as the one to follow the splash, if it names one. */
    open fun applyTheme(theme: Resources.Theme, typedValue: TypedValue) {
        if (theme.resolveAttribute(R.attr.postSplashScreenTheme, typedValue, true) && typedValue.resourceId != 0) {
            activity.setTheme(typedValue.resourceId)
        }
    }
}
