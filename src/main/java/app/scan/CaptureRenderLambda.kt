/*
 * Packs four actions into one function object, and kind picks which one runs. Kind 2 returns a
 * texture slot's camera-space depth. Kinds 1 and 0 start alpha fades for the point cloud and the
 * capture overlay. Any other kind flags a redraw. The depth path writes into the owner's shared
 * scratch matrices, so overlapping calls would overwrite each other's results.
 */
package app.scan

import android.opengl.Matrix
import app.render.TextureSlot
import com.evrivel.realityscan.glutil.FloatAnimator
import com.evrivel.realityscan.glutil.ConsumerDispatcher

class CaptureRenderLambda(private val owner: ScanRenderer, private val kind: Int) : (Any) -> Any {
    override fun invoke(value: Any): Any {
        when (kind) {
            2 -> {
                val context = value as TextureSlot
                val cameraState = owner.matrices
                context.modelMatrix.copyTo(cameraState[0])

                // Transform the slot's model matrix into camera space and return its z translation
                val lhs = owner.getCamera2().viewMatrix
                val rhs = cameraState[0]
                val dest = cameraState[1]
                // multiplyMM computes view times model, and the result goes to scratch slot 1
                // because the destination must not overlap either input.
                Matrix.multiplyMM(dest.data, dest.offset, lhs.data, lhs.offset, rhs.data, rhs.offset)
                val result = cameraState[1]
                // In OpenGL's column-major 4x4 layout, index 14 is the z entry of the translation
                // column; the Float is boxed to fit the Any return type.
                return result.data[result.offset + 14]
            }
            1 -> {
                val iterator = value as Float
                val animationManager = owner.animationManager
                val startState = owner.pointCloudAlpha
                val factor = iterator
                val alphaStateFlow = ConsumerDispatcher(4, owner::pointCloudAlpha)
                // The fade runs from the current alpha to the passed target. The key embeds the
                // animator's hash, so each call registers its own animator unless hashes collide.
                val uniqueAnimation = FloatAnimator(startState, factor, alphaStateFlow)
                animationManager.putAnimation("PointCloud#${uniqueAnimation.hashCode()}.alpha", uniqueAnimation)
                return uniqueAnimation
            }
            0 -> {
                val factor = value as Float
                val captureOverlay = owner.captureRenderer
                val animationManager = owner.animationManager
                val startState = captureOverlay.alphaScale
                val alphaStateFlow = ConsumerDispatcher(2, captureOverlay::alphaScale)
                val uniqueAnimation = FloatAnimator(startState, factor, alphaStateFlow)
                animationManager.putAnimation("Capture#${uniqueAnimation.hashCode()}.alpha", uniqueAnimation)
                return uniqueAnimation
            }
            else -> {
                // A non-Boolean argument throws ClassCastException here; a Boolean's value is
                // ignored.
                value as Boolean
                owner.redrawTrigger = true
                return Unit
            }
        }
    }
}
