package app.onboarding

import com.evrivel.realityscan.util.FlagDelegate
import com.google.android.gms.internal.mlkit_vision_face_bundled.j1_2
import delegate.StateProperty
import model.BaseModel
import kotlin.properties.PropertyDelegateProvider
import kotlin.reflect.KProperty

internal class OnboardingState : BaseModel() {
    var canShowSkip: Boolean by FlagDelegate
    var showInitialInfo: Boolean by FlagDelegate

    var videoLoading: Boolean by FlagDelegate

    // Keyed by the property name, defaulting to false.
    var videoPlaying: Boolean by PropertyDelegateProvider { _: Any, property: KProperty<*> ->
        StateProperty(j1_2.a(property.name), false, 2)
    }
    /**
     * Built like videoPlaying, so its key comes from its own name "videoError".
     */
    var videoError: Boolean by PropertyDelegateProvider { _: Any, property: KProperty<*> ->
        StateProperty(j1_2.a(property.name), false, 2)
    }

    /**
     * Clears only videoLoading; videoPlaying and videoError keep their current values.
     */
    fun resetVideoLoading() {
        videoLoading = false
    }
}
