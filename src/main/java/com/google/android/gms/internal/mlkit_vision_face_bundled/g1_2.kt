package com.google.android.gms.internal.mlkit_vision_face_bundled

import android.opengl.GLES20
import android.opengl.GLU

/** The app's GL error checks. */
object g1_2 {
    /** The pending GL error codes, or null when there is none. */
    @JvmStatic
    fun b(): List<Int>? {
        val errors = ArrayList<Int>()
        // A lost context can report errors forever, so at most 16 are collected.
        while (errors.size < 16) {
            val error = GLES20.glGetError()
            if (error == GLES20.GL_NO_ERROR) break
            errors += error
        }
        return errors.ifEmpty { null }
    }

    /** Message for a failed GL call: the [reason], the GL function [api] and the [errors]. */
    @JvmStatic
    fun a(reason: String, api: String, errors: List<Int>): String =
        "$reason: $api: " + errors.joinToString { "0x${Integer.toHexString(it)} (${GLU.gluErrorString(it)})" }
}
