/*
 * Plays one predefined click vibration for a capture. The vibrator comes from VibratorManager on
 * API 31 and later, or from the Vibrator service before that; on API 33 and later the vibration
 * also carries touch usage attributes.
 */
package app.camera2

import android.content.Context
import android.os.Build
import android.os.VibrationAttributes
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager

/** The short vibration of a capture (the vibrate role of HandlerHolder). */
class HapticFeedback(context: Context) {
    private val vibrator: Vibrator = if (Build.VERSION.SDK_INT >= 31) {
        context.getSystemService(VibratorManager::class.java).defaultVibrator
    } else {
        @Suppress("DEPRECATION")
        context.getSystemService(Vibrator::class.java)
    }

    fun vibrate() {
        // A predefined effect, so no duration or amplitude is set here.
        val effect = VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK)
        if (Build.VERSION.SDK_INT >= 33) {
            vibrator.vibrate(effect, VibrationAttributes.createForUsage(VibrationAttributes.USAGE_TOUCH))
        } else {
            vibrator.vibrate(effect)
        }
    }
}
