// Stand-in for Firebase Crashlytics under its obfuscated name h0_2 (log, record, custom keys),
// forwarding to the FirebaseCrashlytics stand-in.
package com.google.android.gms.internal.mlkit_vision_face_bundled

import com.google.firebase.crashlytics.FirebaseCrashlytics

class h0_2 private constructor() {
    private val crashlytics = FirebaseCrashlytics.getInstance()

    /** Adds a line to the crash log. */
    fun a(message: String) = crashlytics.log(message)

    /** Records a non-fatal exception. */
    fun b(throwable: Throwable) = crashlytics.recordException(throwable)

    /** Sets a custom key. */
    fun c(key: String, value: String?) = crashlytics.setCustomKey(key, value.toString())

    /** Sets a custom key. */
    fun d(key: String, value: Boolean) = crashlytics.setCustomKey(key, value.toString())

    fun recordException(throwable: Throwable) = b(throwable)

    companion object {
        private val instance = h0_2()

        /** The shared instance. */
        @JvmStatic
        fun a(): h0_2 = instance
    }
}
