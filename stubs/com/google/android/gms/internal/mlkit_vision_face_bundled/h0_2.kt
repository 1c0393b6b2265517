// Stand-in for Firebase Crashlytics (FirebaseCrashlytics under its obfuscated name h0_2), which is
// not served: log lines, custom keys and non-fatal exceptions go to the Android log.
package com.google.android.gms.internal.mlkit_vision_face_bundled

import android.util.Log

class h0_2 private constructor() {
    /** Adds a line to the crash log. */
    fun a(message: String) {
        Log.i(TAG, message)
    }

    /** Records a non-fatal exception. */
    fun b(throwable: Throwable) {
        Log.w(TAG, "Non-fatal exception", throwable)
    }

    /** Sets a custom key. */
    fun c(key: String, value: String?) {
        Log.d(TAG, "$key = $value")
    }

    /** Sets a custom key. */
    fun d(key: String, value: Boolean) {
        Log.d(TAG, "$key = $value")
    }

    fun recordException(throwable: Throwable) = b(throwable)

    companion object {
        private const val TAG = "Crashlytics"
        private val instance = h0_2()

        /** The shared instance. */
        @JvmStatic
        fun a(): h0_2 = instance
    }
}
