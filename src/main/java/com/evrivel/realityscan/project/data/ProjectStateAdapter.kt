/*
 * Converts project state markers to and from a JSON object that has a "state" name plus optional
 * "progress" and "paused" fields, using Gson's streaming reader and writer. read collects the
 * fields in any order and then maps the state name, including older aliases, to a marker. write
 * emits one canonical name per marker, so states read as "Complete", "Failed" or "Finalizing" are
 * written back as "Processed", "ProcessFailed" and "Processing". FACTORY lets Gson pick this
 * adapter for the marker type and every subtype.
 */
package com.evrivel.realityscan.project.data

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.evrivel.realityscan.project.data.ActiveState
import com.evrivel.realityscan.project.data.CompleteState
import com.evrivel.realityscan.project.data.DownloadFailedState
import com.evrivel.realityscan.project.data.DownloadingState
import com.evrivel.realityscan.project.data.FailedState
import com.evrivel.realityscan.project.data.FinalizingState
import com.evrivel.realityscan.project.data.ProjectDataStateMarker
import com.evrivel.realityscan.project.data.ShareFailedState
import com.evrivel.realityscan.project.data.SharingState
import com.evrivel.realityscan.project.data.UploadFailedState
import com.evrivel.realityscan.project.data.Uploading

internal class ProjectStateAdapter : TypeAdapter<ProjectDataStateMarker>() {

    override fun read(reader: JsonReader): ProjectDataStateMarker? {
        // A JSON null becomes a null state rather than an error.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        }

        // Fields are gathered first because "state" may come after "progress" or "paused".
        var state: String? = null
        var progress: Float? = null
        // A missing or null "paused" counts as false; a missing or null "progress" stays null.
        var paused = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                "state" -> state = reader.nextString()
                "progress" ->
                    progress = if (reader.peek() == JsonToken.NULL) {
                        reader.nextNull()
                        null
                    } else reader.nextDouble().toFloat()
                "paused" ->
                    paused = if (reader.peek() == JsonToken.NULL) {
                        reader.nextNull()
                        false
                    } else reader.nextBoolean()
            }
        }
        reader.endObject()

        // Only Uploading uses "paused", and only the four progress states use "progress"; all
        // other states ignore both. For example, {"state":"Finalizing","progress":0.5} gives
        // FinalizingState(0.5f).
        when (state ?: throw JsonParseException("Missing property 'state'")) {
            "Active" -> return ActiveState
            "Uploading" -> return Uploading(progress, paused)
            "UploadFailed" -> return UploadFailedState
            "Complete", "Processed" -> return CompleteState
            "Failed", "ProcessFailed" -> return FailedState
            "Processing", "Finalizing" -> return FinalizingState(progress)
            "Downloading" -> return DownloadingState(progress)
            "DownloadFailed" -> return DownloadFailedState
            "Sharing" -> return SharingState(progress)
            "ShareFailed" -> return ShareFailedState
            else -> throw JsonParseException("Invalid value for 'state' property: $state")
        }
    }

    override fun write(writer: JsonWriter, value: ProjectDataStateMarker?) {
        // Mirrors read's handling of null, so a null state survives a round trip.
        if (value == null) { writer.nullValue(); return }

        writer.beginObject()
        when (value) {
            is ActiveState -> {
                writer.name("state")
                writer.value("Active")
            }
            is Uploading -> {
                writer.name("state")
                writer.value("Uploading")
                writer.name("progress")
                // Progress is written next to paused so that read can rebuild the same Uploading
                // value.
                writer.value(value.progress)
                writer.name("paused")
                writer.value(value.paused)
            }
            is FinalizingState -> {
                writer.name("state")
                writer.value("Processing")
                writer.name("progress")
                writer.value(value.progress)
            }
            is CompleteState -> {
                writer.name("state")
                // CompleteState is always written as "Processed", even when it was read from
                // "Complete".
                writer.value("Processed")
            }
            is FailedState -> {
                writer.name("state")
                writer.value("ProcessFailed")
            }
            is UploadFailedState -> {
                writer.name("state")
                writer.value("UploadFailed")
            }
            is DownloadingState -> {
                writer.name("state")
                writer.value("Downloading")
                writer.name("progress")
                writer.value(value.progress)
            }
            is DownloadFailedState -> {
                writer.name("state")
                writer.value("DownloadFailed")
            }
            is SharingState -> {
                writer.name("state")
                writer.value("Sharing")
                writer.name("progress")
                writer.value(value.progress)
            }
            is ShareFailedState -> {
                writer.name("state")
                writer.value("ShareFailed")
            }
        }
        writer.endObject()
    }

    object FACTORY : TypeAdapterFactory {
        /**
         * One shared instance serves every request, since the adapter keeps no state between
         * calls.
         */
        private val ADAPTER = ProjectStateAdapter()

        @Suppress("UNCHECKED_CAST")
        override fun <T : Any?> create(gson: Gson?, type: TypeToken<T>?): TypeAdapter<T>? {
            if (type == null) return null
            // isAssignableFrom also matches subclasses, so fields typed as a concrete state use
            // this adapter too; returning null tells Gson to try other factories.
            return if (ProjectDataStateMarker::class.java.isAssignableFrom(type.rawType)) ADAPTER as TypeAdapter<T> else null
        }
    }
}
