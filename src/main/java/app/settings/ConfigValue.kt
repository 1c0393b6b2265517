/*
 * Converts postview camera frames to bitmaps, shortens repeating stack traces, reads package
 * signatures, chooses a module version, keeps a heap of timeout nodes for a watchdog thread, binds
 * a work record to a SQL statement and reads a calendar item style. getValue reads a typed value
 * chosen by the integer code given at construction. scheduleTimeout and awaitTimeout share the
 * heap and head held in TimeoutNode: scheduleTimeout adds nodes and awaitTimeout removes due ones.
 * The other methods work only on their arguments.
 */
package app.settings

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import androidx.camera.core.ImageProcessingUtil
import app.camera2.ImageConversionException
import app.camera2.ImageHolder
import app.camera2.ImageMetadata
import app.capture.PostviewPacket
import app.component.HostComponent
import app.data.PhotoItem
import app.db.SqlStatement
import app.factory.InstanceFactory
import app.imagereader.ImageReaders
import app.inject.ValueProvider
import app.module.ModuleSelection
import app.module.ModuleVersionPolicy
import app.module.VersionSource
import app.options.HostOptions
import app.project.ProjectManager
import app.resources.StyleableAttributeIds
import app.session.SessionFactory
import app.shape.ShapeModel
import app.timeout.TimeoutNode
import app.timeout.WatchdogThread
import app.trace.EnumSwitchMaps
import app.trace.GltfReader
import app.util.Checks
import app.util.ResourceReader
import app.util.WorkTypeConverters
import app.value.ValueSource
import app.work.WorkData
import com.google.android.gms.internal.measurement.e8_2
import com.google.android.gms.internal.measurement.f8
import com.google.android.gms.internal.measurement.g8_2
import com.google.android.gms.internal.measurement.j7_2
import com.google.android.gms.internal.measurement.l7
import com.google.android.gms.internal.measurement.t8
import com.google.android.gms.internal.measurement.v8_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.wd_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.xc_2
import java.io.IOException
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit
import kotlin.math.min

/**
 * type is fixed at construction and is read only by getValue. Codes 20 to 28 have their own
 * branches, and any other code falls to the else branch.
 */
open class ConfigValue(
    @JvmField val type: Int,
) : ValueSource, InstanceFactory, ModuleVersionPolicy, ValueProvider, SessionFactory, GltfReader {

    /**
     * Ignores both arguments and uses type code 6.
     */
    constructor(component: HostComponent, options: HostOptions) : this(6)

    // Reads the flag value selected by [type].
    override fun getValue(): Any = when (type) {
        // Code 20 yields a Boolean. The first expression is a cast whose result is dropped, so it
        // can only fail with ClassCastException.
        20 -> {
            e8_2.e.d.d as f8
            g8_2.a.b() as Boolean
        }
        // Codes 21 to 28 first evaluate EnumSwitchMaps.items and j7_2.e.get() and discard both
        // results, then read one value; 21 yields a String.
        21 -> {
            EnumSwitchMaps.items
            j7_2.e.get()
            l7.e.b() as String
        }
        // Codes 22 and 24 narrow a Long with toInt(), which keeps only the low 32 bits, so
        // 4294967297 becomes 1.
        22 -> {
            EnumSwitchMaps.items
            j7_2.e.get()
            (l7.q0.b() as Long).toInt()
        }
        23 -> {
            EnumSwitchMaps.items
            j7_2.e.get()
            l7.T.b() as Long
        }
        24 -> {
            EnumSwitchMaps.items
            j7_2.e.get()
            (l7.P.b() as Long).toInt()
        }
        25 -> {
            EnumSwitchMaps.items
            j7_2.e.get()
            l7.f.b() as Long
        }
        26 -> {
            EnumSwitchMaps.items
            j7_2.e.get()
            l7.z.b() as Long
        }
        27 -> {
            EnumSwitchMaps.items
            j7_2.e.get()
            l7.t0.b() as Long
        }
        28 -> {
            EnumSwitchMaps.items
            j7_2.e.get()
            l7.G.b() as Long
        }
        else -> {
            // Any code outside 20 to 28, such as 29, reads through t8 and v8_2 instead and yields
            // a Long.
            EnumSwitchMaps.items
            t8.e.get()
            v8_2.b.b() as Long
        }
    }

    /**
     * Takes a PostviewPacket and returns a Bitmap turned by its rotationDegrees; a wrong argument
     * type fails with ClassCastException. Format 35 takes the YUV branch, 256 and 4101 the JPEG
     * branch, and any other format throws IllegalArgumentException.
     */
    @Throws(Exception::class)
    fun convertImage(image: Any): Any {
        val packet = image as PostviewPacket
        val fmt = packet.format
        val data = packet.image
        val rotationValue = packet.rotationDegrees
        var holder: ImageHolder? = null
        val bitmap: Bitmap = try {
            if (fmt == 35) {
                val yuvImage = data as ImageMetadata
                // A rotation of 90 or 270 degrees swaps width and height.
                val isRotation = rotationValue % 180 != 0
                // Example: a 640x480 frame at rotation 90 gives a 480x640 holder, while rotation
                // 180 keeps 640x480 because 180 % 180 is 0.
                val width: Int =
                    if (isRotation) yuvImage.height else yuvImage.width
                val height: Int =
                    if (isRotation) yuvImage.width else yuvImage.height
                // The holder lives in a var outside the try so the finally block closes it on
                // success and on every exception.
                holder = ImageHolder(ImageReaders.newInstance(width, height, 1, 2))
                // The direct buffer holds four bytes per pixel, 640*480*4 = 1228800 bytes for the
                // example above; the product is the same whichever way the frame is turned.
                val rgbImage = ImageProcessingUtil.d(
                    yuvImage,
                    holder,
                    ByteBuffer.allocateDirect(yuvImage.width * yuvImage.height * 4),
                    rotationValue,
                    false
                )
                // The source image is closed before the null check, so it is released even when
                // the result is null and the method throws.
                yuvImage.close()
                if (rgbImage == null) {
                    throw ImageConversionException("Can't covert YUV to RGB", null)
                }
                val converted = wd_2.a(rgbImage)
                rgbImage.close()
                converted
            } else {
                // JPEG branch: 256 and 4101 are both accepted, and the message names the rejected
                // format.
                if (fmt != 256 && fmt != 4101) {
                    throw IllegalArgumentException(
                        "Invalid postview image format : $fmt"
                    )
                }
                val jpegImage = data as ImageMetadata
                val decoded = wd_2.a(jpegImage)
                jpegImage.close()
                // Rotation is applied through a Matrix in createBitmap; with filter set to true
                // the turned pixels are smoothed.
                val matrix = Matrix()
                matrix.postRotate(rotationValue.toFloat())
                Bitmap.createBitmap(
                    decoded,
                    0,
                    0,
                    decoded.width,
                    decoded.height,
                    matrix,
                    true,
                )
            }
        } catch (e: UnsupportedOperationException) {
            // Only UnsupportedOperationException is wrapped, labelled YUV for format 35 and JPEG
            // otherwise. Other exceptions, including the ImageConversionException and
            // IllegalArgumentException thrown above, pass through unchanged.
            val imageType = if (fmt == 35) "YUV" else "JPEG"
            throw ImageConversionException("Can't convert $imageType to bitmap", e)
        } finally {
            holder?.close()
        }
        return bitmap
    }

    /**
     * Each call builds a new ProjectManager.
     */
    override fun newSession(): Any = ProjectManager()

    /**
     * Keeps a loop of frames for at most COLLAPSESIZE back-to-back occurrences. seenElements
     * records the last index of each frame; when a frame reappears, the stretch since that index
     * is compared with the same-length stretch starting here. Example: the pair A,B repeated 15
     * times keeps the first pair plus 9 copied pairs, 20 frames instead of 30. If nothing is
     * dropped, the input array itself is returned.
     */
    @Suppress("UNCHECKED_CAST")
    override fun collapseStackTrace(e: Array<StackTraceElement>): Array<StackTraceElement> {
        val seenElements = HashMap<StackTraceElement, Int>()
        // The copy has the input's length, which suffices because each write consumes at least one
        // input frame.
        val newTrace = e.copyOf()
        var newTraceIndex = 0
        var traceId = 1
        var i = 0
        while (i < e.size) {
            val element = e[i]
            var next = i
            var loopDetected = false
            val lastSeenIter = seenElements[element]
            if (lastSeenIter != null) {
                val loopLength = i - lastSeenIter
                // Only do the expensive loop detection if it will help compute a smaller stack.
                if (i + loopLength <= e.size) {
                    // Every element repeats at loop length
                    var repeats = true
                    for (k in 0 until loopLength) {
                        if (e[lastSeenIter + k] != e[i + k]) {
                            repeats = false
                            break
                        }
                    }
                    if (repeats) {
                        // traceId counts occurrences of the current loop from 1, so copying stops
                        // at 10: the first occurrence plus 9 copies. Later repeats are still
                        // skipped, just not copied.
                        if (traceId < COLLAPSESIZE) {
                            val copyLength = i - lastSeenIter
                            System.arraycopy(e, i, newTrace, newTraceIndex, copyLength)
                            newTraceIndex += copyLength
                            traceId += 1
                        }
                        // Jumps past the repeated block whether or not it was copied: with
                        // lastSeenIter 0 and i 2, next is 3 and scanning resumes at 4.
                        next = i + (i - lastSeenIter) - 1
                        loopDetected = true
                    }
                }
            }
            // if it is not a trace loop, continue to add to the trace
            if (!loopDetected) {
                // A frame outside a loop resets the counter, so a later loop gets its own ten
                // occurrences.
                newTrace[newTraceIndex] = e[i]
                newTraceIndex++
                traceId = 1
            }
            // Only the frame at the start of each step is recorded; frames inside a skipped block
            // keep their older indices.
            seenElements[element] = i
            i = next + 1
        }

        val collapsedStack = newTrace.copyOf(newTraceIndex)
        return if (newTraceIndex < e.size) collapsedStack as Array<StackTraceElement> else e
    }

    /**
     * Reads the signatures of an installed package with GET_SIGNATURES; a package that is not
     * installed makes getPackageInfo throw NameNotFoundException, which is passed on.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun getSignatures(
        packageManager: PackageManager, packageName: String
    ): Array<Signature>? {
        return packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures
    }

    /**
     * A nonzero local version wins at once with selection -1, and the remote source is not asked.
     * Otherwise only a nonzero remote version sets selection to 1; when both are 0, selection
     * keeps its initial value.
     */
    override fun selectModule(
        context: Context, requestedModuleId: String, licensing: VersionSource
    ): ModuleSelection {
        val res = ModuleSelection()
        res.localVersion = licensing.getLocalVersion(context, requestedModuleId)
        if (res.localVersion != 0) {
            res.selection = -1
            return res
        }
        res.remoteVersion = licensing.getRemoteVersion(context, requestedModuleId, true)
        if (res.remoteVersion != 0) {
            res.selection = 1
        }
        return res
    }

    companion object {
        /**
         * Occurrence cap for each loop in collapseStackTrace.
         */
        private const val COLLAPSESIZE = 10

        @Volatile
        @JvmField
        var instance: ConfigValue? = null

        /**
         * Preset instances for type codes 20 to 29; 29 has no branch of its own and uses the else
         * branch of getValue.
         */
        @JvmField
        val BOOLEAN_FLAG = ConfigValue(20)

        @JvmField
        val STRING_VALUE = ConfigValue(21)

        @JvmField
        val INT_VALUE_22 = ConfigValue(22)

        @JvmField
        val LONG_VALUE_23 = ConfigValue(23)

        @JvmField
        val INT_VALUE_24 = ConfigValue(24)

        @JvmField
        val LONG_VALUE_25 = ConfigValue(25)

        @JvmField
        val LONG_VALUE_26 = ConfigValue(26)

        @JvmField
        val LONG_VALUE_27 = ConfigValue(27)

        @JvmField
        val LONG_VALUE_28 = ConfigValue(28)

        @JvmField
        val LONG_VALUE_DEFAULT = ConfigValue(29)

        // Computes the node's timeout, starting the watchdog thread if needed, and adds it to the heap.
        @JvmStatic
        fun scheduleTimeout(node: TimeoutNode, timeoutNanos: Long, hasDeadline: Boolean) {
            // While head is null, a call creates it and starts a daemon watchdog thread, so that
            // thread does not keep the process alive.
            if (TimeoutNode.head == null) {
                TimeoutNode.head = TimeoutNode()
                val thread: Thread = WatchdogThread("Okio Watchdog")
                thread.isDaemon = true
                thread.start()
            }
            val now = System.nanoTime()
            // With both a timeout and a deadline, the earlier wins: now 1000, timeout 500 and
            // deadline 1200 give min(500, 200) + 1000 = 1200. A timeout of 0 means none, and with
            // no deadline either the call throws AssertionError.
            if (timeoutNanos != 0L && hasDeadline) {
                node.timeoutAt = min(timeoutNanos, node.deadlineNanoTime() - now) + now
            } else if (timeoutNanos != 0L) {
                node.timeoutAt = now + timeoutNanos
            } else {
                if (!hasDeadline) {
                    throw AssertionError()
                }
                node.timeoutAt = node.deadlineNanoTime()
            }
            // The heap is 1-based with the earliest node in slot 1, so the new size is also the
            // index of the new slot.
            val heap = TimeoutNode.heap
            val size = heap.size + 1
            heap.size = size
            @Suppress("UNCHECKED_CAST")
            val nodes = heap.nodes as Array<TimeoutNode?>
            // Grows before the slot is used: an array of length 8 holds indices 1 to 7, so the 8th
            // node makes size 8 and the array doubles to 16.
            if (size == nodes.size) {
                val grown = arrayOfNulls<TimeoutNode>(size * 2)
                nodes.copyInto(grown)
                heap.nodes = grown
            }
            heap.siftUp(size, node)
            // At index 1 this node is now the earliest, so the waiting watchdog is signalled to
            // recompute its wait.
            if (node.heapIndex == 1) {
                TimeoutNode.condition.signal()
            }
        }

        // Returns the timed-out node, the head node after a long idle wait, or null after waiting.
        @JvmStatic
        @Throws(InterruptedException::class)
        fun awaitTimeout(): TimeoutNode? {
            val heap = TimeoutNode.heap
            @Suppress("UNCHECKED_CAST")
            val first = (heap.nodes as Array<TimeoutNode?>)[1]
            // Empty heap: wait up to the idle timeout. head is returned only if the heap is still
            // empty and the full idle time passed; otherwise null tells the caller to look again.
            if (first == null) {
                val start = System.nanoTime()
                TimeoutNode.condition.await(TimeoutNode.idleTimeoutMillis, TimeUnit.MILLISECONDS)
                @Suppress("UNCHECKED_CAST")
                return if ((heap.nodes as Array<TimeoutNode?>)[1] == null &&
                    System.nanoTime() - start >= TimeoutNode.idleTimeoutNanos
                ) {
                    TimeoutNode.head
                } else {
                    null
                }
            }
            val now = System.nanoTime()
            val waitNanos = first.timeoutAt - now
            // Not yet due: wait the remaining time and return null instead of the node, since a
            // node added meanwhile may now be earlier.
            if (waitNanos > 0L) {
                TimeoutNode.condition.await(waitNanos, TimeUnit.NANOSECONDS)
                return null
            }
            // A due node is removed before being returned, so it comes out once, and its state is
            // set to 2.
            heap.remove(first)
            first.state = 2
            return first
        }

        /**
         * Binds 34 parameters from a PhotoItem in a fixed order. bindText takes the index first
         * while bindLong and bindBlob take it last, so any new column must follow each method's
         * own argument order.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun bindPhotoItem(statement: SqlStatement, item: Any) {
            val entity = item as PhotoItem
            val id = entity.id
            statement.bindText(1, id)
            statement.bindLong(WorkTypeConverters.stateToInt(entity.state).toLong(), 2)
            statement.bindText(3, entity.workerClassName)
            statement.bindText(4, entity.inputMergerClassName)
            WorkData.EMPTY
            statement.bindBlob(xc_2.c(entity.input), 5)
            statement.bindBlob(xc_2.c(entity.output), 6)
            statement.bindLong(entity.initialDelay, 7)
            statement.bindLong(entity.intervalDuration, 8)
            statement.bindLong(entity.flexDuration, 9)
            statement.bindLong(entity.runAttemptCount.toLong(), 10)
            // Only ordinals 0 and 1 are stored, as themselves; any further ordinal throws
            // NoWhenBranchMatchedException.
            val backoffValue = when (entity.backoffPolicy.ordinal) {
                0 -> 0
                1 -> 1
                else -> throw NoWhenBranchMatchedException()
            }
            statement.bindLong(backoffValue.toLong(), 11)
            statement.bindLong(entity.backoffDelayDuration, 12)
            statement.bindLong(entity.lastEnqueueTime, 13)
            statement.bindLong(entity.minimumRetentionDuration, 14)
            statement.bindLong(entity.scheduleRequestedAt, 15)
            // Booleans are stored as 1 or 0.
            statement.bindLong(if (entity.expedited) 1L else 0L, 16)
            val quotaValue = when (entity.outOfQuotaPolicy.ordinal) {
                0 -> 0
                1 -> 1
                else -> throw NoWhenBranchMatchedException()
            }
            statement.bindLong(quotaValue.toLong(), 17)
            statement.bindLong(entity.periodCount.toLong(), 18)
            statement.bindLong(entity.generation.toLong(), 19)
            statement.bindLong(entity.nextScheduleTimeOverride, 20)
            statement.bindLong(entity.nextScheduleTimeOverrideGeneration.toLong(), 21)
            statement.bindLong(entity.stopReason.toLong(), 22)
            // A null traceTag is stored as SQL NULL.
            val traceTag = entity.traceTag
            if (traceTag == null) {
                statement.bindNull(23)
            } else {
                statement.bindText(23, traceTag)
            }
            // The nullable Boolean has three stored states: true 1, false 0, null SQL NULL.
            val interruptions = entity.backOffOnSystemInterruptions
            val interruptionsValue: Int? = if (interruptions != null) {
                if (interruptions) 1 else 0
            } else {
                null
            }
            if (interruptionsValue == null) {
                statement.bindNull(24)
            } else {
                statement.bindLong(interruptionsValue.toLong(), 24)
            }
            // Positions 25 to 33 come from the nested constraints; network type and the two blobs
            // go through WorkTypeConverters.
            val constraints = entity.constraints
            statement.bindLong(WorkTypeConverters.networkTypeToInt(constraints.networkType).toLong(), 25)
            statement.bindBlob(WorkTypeConverters.networkRequestToBytes(constraints.networkRequest), 26)
            statement.bindLong(if (constraints.requiresCharging) 1L else 0L, 27)
            statement.bindLong(if (constraints.requiresDeviceIdle) 1L else 0L, 28)
            statement.bindLong(if (constraints.requiresBatteryNotLow) 1L else 0L, 29)
            statement.bindLong(if (constraints.requiresStorageNotLow) 1L else 0L, 30)
            statement.bindLong(constraints.contentTriggerUpdateDelay, 31)
            statement.bindLong(constraints.contentTriggerMaxDelay, 32)
            statement.bindBlob(WorkTypeConverters.uriTriggersToBytes(constraints.contentUriTriggers), 33)
            // The id is bound again as the final parameter, so positions 1 and 34 both carry it.
            statement.bindText(34, id)
        }

        /**
         * Rejects a styleResId of 0, then reads the calendarItem attributes, with 0 as the default
         * for each missing dimension or resource id.
         */
        @JvmStatic
        fun createItemStyle(context: Context, styleResId: Int): ConfigValue {
            Checks.checkArgument("Cannot create a CalendarItemStyle with a styleResId of 0", styleResId != 0)
            val attributes = context.obtainStyledAttributes(styleResId, StyleableAttributeIds.calendarItem)
            val left = attributes.getDimensionPixelOffset(0, 0)
            val top = attributes.getDimensionPixelOffset(2, 0)
            val right = attributes.getDimensionPixelOffset(1, 0)
            val bottom = attributes.getDimensionPixelOffset(3, 0)
            // Rect takes left, top, right, bottom, so attribute indexes 0, 2, 1 and 3 fill those
            // sides in that order.
            val insets = Rect(left, top, right, bottom)
            ResourceReader.getColorStateList(context, attributes, 4)
            ResourceReader.getColorStateList(context, attributes, 9)
            ResourceReader.getColorStateList(context, attributes, 7)
            attributes.getDimensionPixelSize(8, 0)
            ShapeModel.builder(context, attributes.getResourceId(5, 0), attributes.getResourceId(6, 0)).build()
            // Recycled after the last attribute read; the checks below use only the Rect.
            attributes.recycle()
            // The result carries type code 5, which getValue handles in its else branch.
            val style = ConfigValue(5)
            Checks.checkNonNegative(insets.left)
            Checks.checkNonNegative(insets.top)
            Checks.checkNonNegative(insets.right)
            Checks.checkNonNegative(insets.bottom)
            return style
        }
    }
}
