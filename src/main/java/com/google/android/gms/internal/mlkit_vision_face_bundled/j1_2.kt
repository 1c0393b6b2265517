package com.google.android.gms.internal.mlkit_vision_face_bundled

import com.evrivel.realityscan.BR
import java.lang.reflect.Modifier

/** Looks up the BR id of a bindable property by its name, for the observable models' delegates. */
object j1_2 {
    private val ids: Map<String, Int> by lazy {
        BR::class.java.declaredFields
            .filter { Modifier.isStatic(it.modifiers) && it.type == Int::class.javaPrimitiveType }
            .associate { it.name to it.getInt(null) }
    }

    @JvmStatic
    fun a(name: String): Int = ids[name] ?: throw IllegalArgumentException("No bindable property named $name in BR")
}
