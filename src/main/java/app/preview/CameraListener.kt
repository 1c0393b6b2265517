package app.preview

import android.app.Activity
import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import app.predraw.PreDrawWaiter
import app.predraw.ReadyCheck
import com.evrivel.realityscan.R
import java.util.UUID

/**
 * Holds an activity's splash: the splash window (the activity's starting theme) stays until the first frame
 * that [condition] no longer holds back, and the theme named by postSplashScreenTheme replaces the starting one.
 *
 * A scan screen's camera setup reports to it too: errors, failed captures and captured frames. [snackbar]
 * holds the message the setup shows, until the camera works again.
 */
open class CameraListener(@JvmField val activity: Activity) {
    /** Asked before each frame while it is set; true keeps the splash on screen. */
    @JvmField
    var condition: ReadyCheck? = null

    var snackbar: Any? = null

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

    /** The camera is bound; [info] tells its characteristics. */
    open fun onCameraInfo(info: androidx.camera.camera2.interop.Camera2CameraInfo) {}

    open fun onError(error: Throwable) {}

    /** A capture failed; [flushed] when the camera dropped it while closing rather than for an error. */
    open fun onCaptureFailed(requestId: UUID, flushed: Boolean) {}

    open fun onCapture(frame: Any?, success: Boolean) {}
}
