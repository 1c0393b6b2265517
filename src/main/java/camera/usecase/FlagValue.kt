/*
 * Gathers unrelated callback behaviours in one class whose integer kind picks what some methods
 * do: getValue maps kinds 20 to 28 to specific flag reads and sends every other kind to a string
 * flag, while toString treats kind 1 specially. The companion holds the ten preset flag instances,
 * a packet-to-text encoder that logs its result at FINE level, and an extension that sorts a
 * camera use case into a capture type by checking its runtime type in a fixed order. Most
 * interface methods are no-ops, identity or fixed returns.
 */
package camera.usecase

import app.camera2.CameraUseCase
import app.camera2.ImageCaptureUseCase
import app.camera2.ProcessLocalProjectContinuation
import app.crop.ModelFileSource
import callbacks.ArCaptureCallback
import camera.CameraCapture
import capture.CaptureType
import com.google.android.gms.internal.measurement.j7_2
import com.google.android.gms.internal.measurement.l7
import com.google.android.gms.internal.measurement.p7_2
import com.google.android.gms.internal.measurement.q7_2
import com.google.android.gms.internal.measurement.r7_2
import com.google.android.gms.internal.measurement.t8
import com.google.android.gms.internal.measurement.v8_2
import com.google.android.gms.internal.measurement.w8_2
import com.google.android.gms.internal.measurement.y8_2
import com.google.android.gms.tasks.Task
import events.EventSink
import function.Mapper
import gltf.EnumSwitchMaps
import gltf.GltfReader
import handlers.ItemHandler
import java.util.logging.Level
import listeners.StatusListener
import protocol.PacketParser
import protocol.ProtocolPacket
import n8.TaskUtils
import workers.ProjectWorkerCompanion

/**
 * Shared implementation of several callbacks, selected by [kind].
 * The instances with kinds 20 to 29 each read one measurement flag in [getValue].
 */
open class FlagValue(@JvmField val kind: Int) :
    ArCaptureCallback,
    CameraCapture,
    EventSink,
    Mapper,
    StatusListener,
    ItemHandler,
    kotlin.coroutines.f,
    GltfReader {

    companion object {
        /**
         * Starts null and is a mutable static, so any caller can replace it, and reads must allow
         * for null.
         */
        @JvmField
        var shared: FlagValue? = null

        /**
         * Each preset below is one instance whose kind selects a branch of getValue; this one,
         * kind 20, returns the first boolean flag.
         */
        @JvmField
        val BOOLEAN_FLAG_A = FlagValue(20)

        @JvmField
        val BOOLEAN_FLAG_B = FlagValue(21)

        @JvmField
        val INT_FLAG = FlagValue(22)

        @JvmField
        val STRING_FLAG = FlagValue(23)

        @JvmField
        val LONG_FLAG_A = FlagValue(24)

        @JvmField
        val LONG_FLAG_B = FlagValue(25)

        @JvmField
        val LONG_FLAG_C = FlagValue(26)

        @JvmField
        val LONG_FLAG_D = FlagValue(27)

        @JvmField
        val LONG_FLAG_E = FlagValue(28)

        @JvmField
        val STRING_FLAG_B = FlagValue(29)

        /**
         * Encodes a packet as text: type, attachment count for binary types 5 and 6,
         * namespace unless it is "/", id when not negative, then the data.
         */
        @JvmStatic
        fun encodePacket(packet: ProtocolPacket): String {
            // Starts the text with the type; for type 5 with 2 attachments, namespace "/chat", id
            // 7 and data "[1]", the result is "52-/chat,7[1]".
            val builder = StringBuilder("" + packet.type)
            val type = packet.type
            if (5 == type || 6 == type) {
                builder.append(packet.attachments)
                builder.append("-")
            }
            val namespace = packet.namespace
            // Null, empty and "/" namespaces are all left out, so a type 2 packet with namespace
            // "/", id -1 and no data encodes as just "2".
            if (namespace != null && namespace.length != 0 && "/" != packet.namespace) {
                builder.append(packet.namespace)
                builder.append(",")
            }
            val id = packet.id
            if (id >= 0) {
                builder.append(id)
            }
            val data = packet.data
            if (data != null) {
                builder.append(data)
            }
            val logger = PacketParser.logger
            // The check keeps the message string from being built when FINE logging is off.
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("encoded " + packet + " as " + builder)
            }
            return builder.toString()
        }

        /**
         * Checks run in a fixed order and the first match wins, so a use case passing more than
         * one check gets the earliest type; one matching none becomes UNDEFINED.
         */
        @JvmStatic
        fun CameraUseCase.toCaptureType(): CaptureType {
            if (this is ProcessLocalProjectContinuation) {
                return CaptureType.PREVIEW
            }
            if (this is ImageCaptureUseCase) {
                return CaptureType.IMAGE_CAPTURE
            }
            if (ProjectWorkerCompanion.isVideoCapture(this)) {
                return CaptureType.VIDEO_CAPTURE
            }
            if (this is ModelFileSource) {
                return CaptureType.STREAM_SHARING
            }
            return CaptureType.UNDEFINED
        }
    }

    /**
     * Returns the value of the flag that belongs to [kind].
     * The list read before most flags is not used further.
     */
    override fun getValue(): Any? {
        when (kind) {
            20 -> {
                val flags = p7_2.e.d.d as q7_2
                // Each branch casts the value it reads to an expected type, so a value of another
                // type, or null for a non-null cast, makes the cast throw.
                val booleanValue = r7_2.a.b() as Boolean
                return booleanValue
            }
            21 -> {
                val items = EnumSwitchMaps.items
                w8_2.e.get()
                return y8_2.c.b() as Boolean
            }
            22 -> {
                val items = EnumSwitchMaps.items
                j7_2.e.get()
                // The Long is narrowed to Int, keeping only the low 32 bits, so 4294967297 becomes
                // 1.
                return (l7.l0.b() as Long).toInt()
            }
            23 -> {
                val items = EnumSwitchMaps.items
                j7_2.e.get()
                return l7.n.b() as String?
            }
            24 -> {
                val items = EnumSwitchMaps.items
                j7_2.e.get()
                return l7.J.b() as Long
            }
            25 -> {
                val items = EnumSwitchMaps.items
                j7_2.e.get()
                return l7.R.b() as Long
            }
            26 -> {
                val items = EnumSwitchMaps.items
                j7_2.e.get()
                return l7.h0.b() as Long
            }
            27 -> {
                val items = EnumSwitchMaps.items
                j7_2.e.get()
                return l7.F.b() as Long
            }
            28 -> {
                val items = EnumSwitchMaps.items
                j7_2.e.get()
                return l7.m.b() as Long
            }
            else -> {
                // This branch serves kind 29 and every kind outside 20 to 28, so an instance of
                // kind 1 also returns this string flag.
                val items = EnumSwitchMaps.items
                t8.e.get()
                return v8_2.f.b() as String?
            }
        }
    }

    override fun apply(o: Any?): Any? {
        return o
    }

    override fun release() {}

    override fun label(): String? {
        return null
    }

    override fun onMessage(time: Long, message: String?) {}

    /**
     * Open with a false default, so only a subclass changes what matches.
     */
    open fun matches(sequence: CharSequence?): Boolean {
        return false
    }

    /**
     * Empties the given list in place; a null or non-list argument makes the cast throw.
     */
    override fun clearList(o: Any?) {
        (o as MutableList<*>).clear()
    }

    override fun onItem(index: Int, o: Any?) {}

    override fun toString(): String {
        // Only kind 1 prints the fixed metadata text; every other kind uses the default class name
        // and hash form.
        return when (kind) {
            1 -> "Metadata{mIsReversedHorizontal=false, mIsReversedVertical=false, mLocation=null}"
            else -> super.toString()
        }
    }

    /**
     * Only null can pass the Void? cast, and the result is a task already completed with true.
     */
    override fun then(o: Any?): Task<*> {
        val unused = o as Void?
        return TaskUtils.completedTask(true)
    }
}
