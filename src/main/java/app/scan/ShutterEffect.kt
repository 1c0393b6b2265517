package app.scan

import android.animation.ObjectAnimator
import android.media.MediaActionSound
import android.view.View

/**
 * What a capture looks and sounds like: [animator] flashes the capture-effect view over the camera image, and
 * [player] plays the shutter sound. [button] is the shutter the capture came from.
 */
class ShutterEffect(val button: View, effectView: View) {
    val animator: ObjectAnimator = ObjectAnimator.ofFloat(effectView, View.ALPHA, 1f, 0f).apply {
        duration = 300
        addUpdateListener { effectView.visibility = if (it.animatedFraction < 1f) View.VISIBLE else View.INVISIBLE }
    }

    val player = ShutterSound()

    class ShutterSound {
        private val soundLazy = lazy { MediaActionSound().apply { load(MediaActionSound.SHUTTER_CLICK) } }
        private val sound by soundLazy

        fun start() = sound.play(MediaActionSound.SHUTTER_CLICK)

        fun release() {
            if (soundLazy.isInitialized()) sound.release()
        }
    }
}
