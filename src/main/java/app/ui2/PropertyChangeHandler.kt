/*
 * Reacts to a property change in one of three ways chosen by kind, acting on the object held in
 * target. The renderer constructor fixes kind 1, while the other constructor takes any kind, and
 * the two pass different second values to ObservableValue. Each branch casts target and the
 * values, so a mismatched kind and target fails at the first change.
 */
package app.ui2

import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import app.observable.ObservableValue
import app.project.ui.ModelSceneRenderer
import app.reflect.PropertyRef
import app.scene.SceneRenderingBase
import app.time.DurationUnitEnum
import com.evrivel.realityscan.glutil.AbstractAnimator
import com.evrivel.realityscan.glutil.ConsumerDispatcher
import com.evrivel.realityscan.glutil.FloatAnimator
import com.evrivel.realityscan.view.DiscreetSlider
import com.google.android.gms.internal.mlkit_vision_face_bundled.sf_2

class PropertyChangeHandler : ObservableValue {
    val kind: Int
    val target: Any?

    constructor(kind: Int, target: Any?) : super(2, null) {
        this.kind = kind
        this.target = target
    }

    constructor(renderer: SceneRenderingBase) : super(2, 0) {
        this.kind = 1
        this.target = renderer
    }

    override fun onPropertyChanged(property: PropertyRef, oldValue: Any?, newValue: Any?) {
        when (kind) {
            1 -> { // fades the bounding box in when the value drops back to 0
                val oldInt = oldValue as Int;
                val int = newValue as Int;
                // Only a change from non-zero to 0 fades in: 3 to 0 does, but 0 to 0 and 3 to 1 do
                // not.
                if (oldInt != 0 && int == 0) {
                    // The fade-in stands in SceneRenderingBase.fadeInBoundingBox.
                    (target as SceneRenderingBase).fadeInBoundingBox()
                }
            }
            0 -> { // DiscreetSlider::textTransformer
                val thisRef = target as DiscreetSlider;
                // Without a transformer the text becomes null, and the next step hides the view.
                thisRef.binding.textViewDsValue.text = thisRef.textTransformer?.format(thisRef.value);
                thisRef.binding.textViewDsValue.visibility =
                    if (thisRef.textTransformer != null) (View.VISIBLE) else (View.GONE);
            }
            else -> { // bounding box view changed
                // This is an identity comparison, so equal but distinct objects still reach
                // orbitController, which may be null, and then nothing happens.
                if (oldValue !== newValue) {
                    (target as ModelSceneRenderer).orbitController?.invoke();
                }
            }
        }
    }
}
