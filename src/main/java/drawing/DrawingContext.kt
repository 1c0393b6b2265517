package drawing

import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator

/** The haptic feedback of a slider: a short tick when it passes a value. */
class DrawingContext(private val context: Context) {
    fun performFeedback() {
        val vibrator = context.getSystemService(Vibrator::class.java) ?: return
        vibrator.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_TICK))
    }
}
