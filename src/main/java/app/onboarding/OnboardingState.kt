/*
 * Holds the onboarding screen's flags as observable Booleans for data binding, each starting
 * false. resetVideoLoading clears only the loading flag, so videoPlaying and videoError keep their
 * values until they are set directly.
 */
package app.onboarding

import androidx.databinding.BaseObservable
import app.bindable.ObservableProperty
import com.google.android.gms.internal.mlkit_vision_face_bundled.j1_2

class OnboardingState : BaseObservable() {
    var canShowSkip: Boolean by ObservableProperty(j1_2.a("canShowSkip"), false)
    var showInitialInfo: Boolean by ObservableProperty(j1_2.a("showInitialInfo"), false)

    var videoLoading: Boolean by ObservableProperty(j1_2.a("videoLoading"), false)

    // Keyed by the property name, defaulting to false.
    var videoPlaying: Boolean by ObservableProperty(j1_2.a("videoPlaying"), false)
    var videoError: Boolean by ObservableProperty(j1_2.a("videoError"), false)

    fun resetVideoLoading() {
        videoLoading = false
    }
}
