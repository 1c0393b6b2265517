package app.animation

import com.evrivel.realityscan.glutil.AbstractAnimator
import java.util.Collections

/** The running animations of a scene by key; the render loop steps them every frame. */
class AnimationManager {
    val animations: MutableMap<String, AbstractAnimator> = Collections.synchronizedMap(LinkedHashMap())

    /** Runs [animation] under [animationKey]; only one animator is kept per key, replacing one cancels the previous. */
    fun putAnimation(animationKey: String, animation: AbstractAnimator) {
        val previous = animations.put(animationKey, animation)
        previous?.notifyFinished(false)
    }

    fun addAnimation(animationKey: String, animation: AbstractAnimator) = putAnimation(animationKey, animation)
}
