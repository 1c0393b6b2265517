/*
 * Settings act as typed keys: each object's type argument is the type of value that setting takes.
 * Through @JsonAdapter, Gson writes any Setting with the companion serializer, so a setting
 * appears in JSON as its toString text, and renaming one means keeping that string.
 */
package com.evrivel.realityscan.util.analytics

import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.JsonAdapter
import java.lang.reflect.Type

@JsonAdapter(Setting.Companion::class)
sealed class Setting<T: Any> {
    data object StoreMachineLearningData : Setting<Boolean>() {
        override fun toString(): String = "StoreMachineLearningData"
    }

    /**
     * Inside Setting, ScanningMode and DataUsage refer to these objects, so the enums of the same
     * names need their full package path.
     */
    data object ScanningMode : Setting<com.evrivel.realityscan.util.analytics.ScanningMode>() {
        override fun toString(): String = "ScanningMode"
    }

    data object DataUsage : Setting<com.evrivel.realityscan.util.analytics.DataUsage>() {
        override fun toString(): String = "DataUsage"
    }

    // Writes a setting as its name, or JSON null when there is none
    companion object : JsonSerializer<Setting<*>> {
        override fun serialize(src: Setting<*>?, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
            src?.let { JsonPrimitive(it.toString()) } ?: JsonNull.INSTANCE
    }
}
