/*
 * Serializes EulerAngles with Gson as a compact three-number JSON array in pitch, yaw, roll order,
 * and reads the same array back. The FACTORY object gives Gson one shared adapter instance, but
 * only when the requested raw type is exactly EulerAngles.
 */
package com.evrivel.realityscan.project.data

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import geometry.EulerAngles

class EulerAnglesAdapter : TypeAdapter<EulerAngles>() {
    object FACTORY : TypeAdapterFactory {
        private val ADAPTER = EulerAnglesAdapter()

        override fun <T : Any?> create(gson: Gson, type: TypeToken<T>?): TypeAdapter<T>? {
            return if (type?.rawType == EulerAngles::class.java) {
                @Suppress("UNCHECKED_CAST")
                ADAPTER as TypeAdapter<T>
            } else {
                // Returning null lets Gson fall through to its other factories for every other
                // type.
                null
            }
        }
    }

    override fun write(writer: JsonWriter, euler: EulerAngles?) {
        if (euler == null) {
            writer.nullValue()
        } else {
            writer.beginArray()
            writer.value(euler.pitch)
            writer.value(euler.yaw)
            writer.value(euler.roll)
            writer.endArray()
        }
    }

    override fun read(reader: JsonReader): EulerAngles? {
        return if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            null
        } else {
            reader.beginArray()
            // Exactly three numbers are read, each as a double narrowed to float, so [0.5, 90, 0]
            // gives pitch 0.5, yaw 90 and roll 0. A shorter array fails in nextDouble and a longer
            // one fails in endArray.
            val list = FloatArray(3) { reader.nextDouble().toFloat() }
            reader.endArray()
            EulerAngles(list[0], list[1], list[2])
        }
    }
}
