/*
 * Converts Vector values to and from JSON with Gson, as an array of four numbers. The FACTORY
 * object gives out one shared adapter for any requested type whose raw class is Vector. For every
 * other type it returns null, so Gson goes on to its other factories. Writing emits x, y, z and w
 * as doubles, and reading fills a new four-float array in that same order.
 */
package com.evrivel.realityscan.project.data

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import geometry.Vector

class VectorAdapter : TypeAdapter<Vector>() {
    object FACTORY : TypeAdapterFactory {
        private val ADAPTER = VectorAdapter()

        override fun <T> create(gson: Gson, type: TypeToken<T>?): TypeAdapter<T>? {
            if (type?.rawType == Vector::class.java) {
                @Suppress("UNCHECKED_CAST")
                return ADAPTER as TypeAdapter<T>
            }
            return null
        }
    }

    override fun write(writer: JsonWriter, value: Vector?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginArray()
        writer.value(value.x.toDouble())
        writer.value(value.y.toDouble())
        writer.value(value.z.toDouble())
        writer.value(value.w.toDouble())
        writer.endArray()
    }

    override fun read(reader: JsonReader): Vector? {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        }

        // JSON holds doubles, which are narrowed to float here, so precision beyond float is lost;
        // an array of any length other than four makes the reader throw.
        val v = Vector(FloatArray(4), 0)
        reader.beginArray()
        v.data[0] = reader.nextDouble().toFloat()
        v.data[1] = reader.nextDouble().toFloat()
        v.data[2] = reader.nextDouble().toFloat()
        v.data[3] = reader.nextDouble().toFloat()
        reader.endArray()
        return v
    }
}
