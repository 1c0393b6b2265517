/*
 * Gathers unrelated helpers in one class whose integer kind matters only to the flag lookup; every
 * other method behaves the same for any kind. The companion holds ten preset instances, forwards
 * three shader helpers to Shader2, opens HTTP GET connections and keeps one mutable shared
 * instance. The instance methods shorten long stack traces, build a fixed per-priority scheduling
 * configuration, turn an input packet into an image packet (reading EXIF and compensating rotation
 * where the format calls for it), choose between remote and local module versions and create a
 * SHA-256 digest wrapper. No method depends on another having been called first.
 */
package app.camera.shader

import android.content.Context
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.opengl.GLES20
import android.opengl.GLException
import android.os.Bundle
import android.util.Log
import android.util.Size
import androidx.camera.core.internal.compat.quirk.ImageCaptureRotationOptionQuirk
import app.anim.Keyframe
import app.binding.ActivityBinding
import app.binding.BindingListener
import app.binding.PropertyListener
import app.camera2.FileNameUtils
import app.camera2.ImageDecodeException
import app.capture.CaptureConfigSnapshot
import app.capture.CaptureResult
import app.check.Checks
import app.crash.StackTraceTrimmer
import app.digest.DigestHolder
import app.events.EventSink
import app.exif.ExifInterfaceReader
import app.flags.EnumSwitchMaps
import app.flags.FlagSource
import app.imageinfo.CaptureResultImageInfo
import app.inject.InstanceProvider
import app.keyframe.KeyframeSource
import app.listeners.ListenerFactory
import app.modules.ModulePolicy
import app.modules.ModuleSelection
import app.modules.ModuleVersions
import app.packet.ImagePacket
import app.pipeline.PipelineStep
import app.pool.PoolFactory
import app.processing.InputPacket
import app.quirk.LegacyQuirkLookup
import app.results.EmptyCaptureResult
import app.scheduling.PriorityConfig
import app.scheduling.ScheduleFlag
import app.scheduling.SchedulingConfig
import app.time.Clocks
import app.transport.EventPriority
import app.util.ExifData
import app.util.TransformHelper
import app.util2.HttpResponse
import com.evrivel.realityscan.glutil.RenderContext
import com.evrivel.realityscan.glutil.Shader2
import com.google.android.gms.internal.measurement.f9_2
import com.google.android.gms.internal.measurement.g9_2
import com.google.android.gms.internal.measurement.h9_2
import com.google.android.gms.internal.measurement.j7_2
import com.google.android.gms.internal.measurement.l7
import com.google.android.gms.internal.measurement.t8
import com.google.android.gms.internal.measurement.v7_2
import com.google.android.gms.internal.measurement.v8_2
import com.google.android.gms.internal.measurement.w7_2
import com.google.android.gms.internal.measurement.x7_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.g1_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.ma_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.wd_2
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.lang.ref.ReferenceQueue
import java.net.HttpURLConnection
import java.net.URL
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.regex.Matcher

/**
 * Only getFlagValue reads kind; it picks a branch by value, and any kind outside 20 to 28 takes
 * the fallback branch.
 */
open class ShaderFactory(val kind: Int) :
  KeyframeSource, StackTraceTrimmer, InstanceProvider, PipelineStep, ModulePolicy, ListenerFactory, EventSink, PoolFactory, FlagSource {
  /**
   * Each preset's kind matches one getFlagValue branch, so calling getFlagValue on a preset
   * returns the value for that branch.
   */
  companion object {
    val flagBooleanAlpha = ShaderFactory(20)
    val flagBooleanBeta = ShaderFactory(21)
    val flagLongGamma = ShaderFactory(22)
    val flagStringDelta = ShaderFactory(23)
    val flagLongEpsilon = ShaderFactory(24)
    val flagLongZeta = ShaderFactory(25)
    val flagLongEta = ShaderFactory(26)
    val flagStringTheta = ShaderFactory(27)
    val flagLongIota = ShaderFactory(28)
    /**
     * Kind 29 has no branch of its own, so this preset reaches the else branch and returns a Long.
     */
    val flagTypeKappa = ShaderFactory(29)

    // compileShader, insertAfterVersion and createProgramSource stand in Shader2's companion.
    fun compileShader(shaderType: Int, shaderSource: String?, name: String): Int =
      Shader2.compileShader(shaderType, shaderSource, name)

    fun insertAfterVersion(shader: String, snippet: String): String = Shader2.insertAfterVersion(shader, snippet)

    fun createProgramSource(render: RenderContext, vertexShaderFileName: String, fragmentShaderFileName: String, map: Map<String, String>?): Shader2 =
      Shader2.createProgramSource(render, vertexShaderFileName, fragmentShaderFileName, map)

    /**
     * A malformed string makes URL throw MalformedURLException, which is an IOException; a URL
     * whose connection is not an HttpURLConnection fails the cast with ClassCastException instead.
     */
    @Throws(IOException::class)
    fun openHttpGet(str: String?): HttpResponse {
      val urlConnection = URL(str).openConnection() as HttpURLConnection
      urlConnection.requestMethod = "GET"
      // connect() opens the link before wrapping, so HttpResponse receives an already connected
      // HttpURLConnection.
      urlConnection.connect()
      return HttpResponse(urlConnection)
    }

    /**
     * Starts null and nothing in this class assigns it, so callers must set it before relying on
     * it.
     */
    var sharedInstance: ShaderFactory? = null
  }

  /**
   * Return types differ by kind: Boolean for 20 and 21, String for 23 and 27, Long for 25, 26 and
   * the fallback, and Int for 22, 24 and 28. Each branch first evaluates one or two expressions
   * whose results are discarded, then returns the cast value of one final read. A failed cast
   * throws ClassCastException.
   */
  override fun getFlagValue(): Any {
    when (kind) {
      20 -> {
        v7_2.e.d.d as w7_2
        return x7_2.a.b() as Boolean
      }
      21 -> {
        EnumSwitchMaps.flags
        f9_2.e.d.d as g9_2
        return h9_2.a.b() as Boolean
      }
      22 -> {
        EnumSwitchMaps.flags
        j7_2.e.get()
        // toInt keeps only the low 32 bits of the Long, so 4294967301 (2^32 + 5) comes back as 5;
        // the same holds for kinds 24 and 28.
        return (l7.k0.b() as Long).toInt()
      }
      23 -> {
        EnumSwitchMaps.flags
        j7_2.e.get()
        return l7.N.b() as String
      }
      24 -> {
        EnumSwitchMaps.flags
        j7_2.e.get()
        return (l7.K.b() as Long).toInt()
      }
      25 -> {
        EnumSwitchMaps.flags
        j7_2.e.get()
        return l7.I.b() as Long
      }
      26 -> {
        EnumSwitchMaps.flags
        j7_2.e.get()
        return l7.i.b() as Long
      }
      27 -> {
        EnumSwitchMaps.flags
        j7_2.e.get()
        return l7.h.b() as String
      }
      28 -> {
        EnumSwitchMaps.flags
        j7_2.e.get()
        return (l7.t.b() as Long).toInt()
      }
      else -> {
        EnumSwitchMaps.flags
        t8.e.get()
        return v8_2.e.b() as Long
      }
    }
  }

  /**
   * These overrides return fixed values and ignore both kind and their arguments.
   */
  override fun getFullRatio(): Float {
    return 1f
  }

  override fun acceptsLevel(level: Float): Boolean {
    throw IllegalStateException("not implemented")
  }

  override fun getMinLevel(): Float {
    return 0.0f
  }

  override fun createSession(): Keyframe {
    throw IllegalStateException("not implemented")
  }

  /**
   * Traces of up to 1024 frames come back as the same array. A longer trace keeps its first 512
   * and its last 512 frames and drops the middle. For example, with 3000 frames, indexes 0 to 511
   * fill slots 0 to 511 and indexes 2488 to 2999 fill slots 512 to 1023.
   */
  override fun truncateStackTrace(stackTrace: Array<StackTraceElement?>): Array<StackTraceElement?> {
    if (stackTrace.size <= 1024) {
      return stackTrace
    }
    val headSize = 512
    val tailSize = 512
    val trimmed = arrayOfNulls<StackTraceElement>(1024)
    System.arraycopy(stackTrace, 0, trimmed, 0, headSize)
    System.arraycopy(stackTrace, stackTrace.size - tailSize, trimmed, headSize, tailSize)
    return trimmed
  }

  override fun isAboveThreshold(level: Float): Boolean {
    return false
  }

  override fun isEmpty(): Boolean {
    return true
  }

  /**
   * Builds a new SchedulingConfig on every call, with one PriorityConfig for each of three
   * priorities. All times are in milliseconds, and 1000 * 60 * 60 * 24 is one day, 86 400 000.
   */
  override fun get(): Any {
    val clock = Clocks(17)
    val configs = HashMap<EventPriority, PriorityConfig>()
    val flags: Set<ScheduleFlag>? = Collections.emptySet()
    if (flags == null) {
      throw NullPointerException("Null flags")
    }
    // DEFAULT gets 30 000 ms and one day, with no required flags.
    configs[EventPriority.DEFAULT] =
      PriorityConfig(
        (30).toLong() * 1000,
        ((1).toLong() * 1000) * 60 * 60 * 24,
        flags
      )
    if (flags == null) {
      throw NullPointerException("Null flags")
    }
    // HIGHEST gets 1000 ms and one day, with the same empty flag set.
    configs[EventPriority.HIGHEST] =
      PriorityConfig(((1).toLong() * 1000), ((1).toLong() * 1000) * 60 * 60 * 24, flags)
    if (flags == null) {
      throw NullPointerException("Null flags")
    }
    // VERY_LOW uses one day for both values and is the only priority that requires DEVICE_IDLE;
    // its flag set is unmodifiable.
    val idleFlags = arrayOf(ScheduleFlag.DEVICE_IDLE)
    val veryLowFlags: Set<ScheduleFlag>? = Collections.unmodifiableSet(HashSet(Arrays.asList(*idleFlags)))
    if (veryLowFlags == null) {
      throw NullPointerException("Null flags")
    }
    configs[EventPriority.VERY_LOW] =
      PriorityConfig(
        ((1).toLong() * 1000) * 60 * 60 * 24,
        ((1).toLong() * 1000) * 60 * 60 * 24,
        veryLowFlags
      )
    // Acts as a completeness guard: an EventPriority value without a config entry here makes the
    // build fail with IllegalStateException.
    if (configs.keys.size < EventPriority.values().size) {
      throw IllegalStateException("Not all priorities have been configured")
    }
    HashMap<Any, Any>()
    return SchedulingConfig(clock, configs)
  }

  /**
   * Casting the argument to InputPacket throws ClassCastException for any other type. EXIF is read
   * only for formats where wd_2.b returns true, and its IOException is rethrown as
   * ImageDecodeException.
   */
  @Throws(ImageDecodeException::class)
  fun toImageInfo(value: Any): Any {
    value as InputPacket
    val imageProxy = value.image
    val imageInfo = value.request
    var exifData: ExifData? = null
    if (wd_2.b(imageProxy.getFormat())) {
      try {
        ExifData.defaults
        // Rewinding first makes the copy start at byte 0 however far the buffer was read. Copying
        // advances the position, so the second rewind returns plane 0 to the start for later
        // readers.
        val buffer: ByteBuffer = imageProxy.getPlanes()[0].getBuffer()
        (buffer as Buffer).rewind()
        val bytes = ByteArray(buffer.capacity())
        buffer.get(bytes)
        val exifData1 = ExifData(ExifInterfaceReader(ByteArrayInputStream(bytes)))
        exifData = exifData1
        (imageProxy.getPlanes()[0].getBuffer() as Buffer).rewind()
      } catch (e: IOException) {
        throw ImageDecodeException("Failed to extract EXIF data.", e)
      }
    }
    // If the rotation-option quirk is present, the branch only evaluates rotationOption and then
    // falls through to the pass-through path below, so the request values reach the packet
    // unchanged.
    if (
      (LegacyQuirkLookup.quirks.get(
        ImageCaptureRotationOptionQuirk::class.java
      ) as ImageCaptureRotationOptionQuirk?) != null
    ) {
      CaptureConfigSnapshot.rotationOption
    } else if (wd_2.b(imageProxy.getFormat())) {
      Checks.notNull(exifData, "JPEG image must have exif.")
      val sourceSize = Size(imageProxy.getWidth(), imageProxy.getHeight())
      // The correction is the requested rotation minus the rotation EXIF already records. A
      // request of 90 with EXIF 90 gives 0, so the size is kept. A request of 90 with EXIF 0 gives
      // 90, and a swapped 4000x3000 buffer becomes 3000x4000.
      val rotationDegrees = imageInfo.rotationDegrees - exifData!!.getRotationDegrees()
      val targetSize =
        if (TransformHelper.isQuarterTurn(TransformHelper.normalizeDegrees(rotationDegrees))) Size(
          sourceSize.getHeight(),
          sourceSize.getWidth()
        ) else sourceSize
      // This one matrix moves both the crop rectangle and the sensor transform into the rotated
      // frame, so the two stay consistent.
      val rotateSizeMatrix =
        TransformHelper.rectToRectMatrix(
          RectF(0.0f, 0.0f, sourceSize.getWidth().toFloat(), sourceSize.getHeight().toFloat()),
          RectF(0.0f, 0.0f, targetSize.getWidth().toFloat(), targetSize.getHeight().toFloat()),
          rotationDegrees,
          false
        )
      val rectF = RectF(imageInfo.cropRect)
      rotateSizeMatrix.mapRect(rectF)
      // A rotation can leave left greater than right or top greater than bottom; sort() orders the
      // edges before round() makes an integer Rect.
      rectF.sort()
      val updateCropFromResize = Rect()
      rectF.round(updateCropFromResize)
      // In this path the EXIF rotation goes into the slot where the pass-through path places the
      // request's rotationDegrees.
      val jpegQuality = exifData.getRotationDegrees()
      // Matrix(src) copies its source, so postConcat changes the copy only. The rotation is
      // applied after the sensor-to-buffer transform.
      val sensorToBufferTransformMatrix = Matrix(imageInfo.sensorToBufferTransform)
      sensorToBufferTransformMatrix.postConcat(rotateSizeMatrix)
      // The capture result comes from the image info only when that info is a
      // CaptureResultImageInfo; otherwise an EmptyCaptureResult takes its place.
      val immutableConfig: CaptureResult =
        if (imageProxy.getImageInfo() is CaptureResultImageInfo)
          (imageProxy.getImageInfo() as CaptureResultImageInfo).captureResult
        else EmptyCaptureResult(8)
      imageProxy.getFormat()
      return ImagePacket(
        imageProxy,
        exifData,
        imageProxy.getFormat(),
        targetSize,
        updateCropFromResize,
        jpegQuality,
        sensorToBufferTransformMatrix,
        immutableConfig
      )
    }
    // The pass-through path uses the buffer's own width and height and the request's crop,
    // rotation and transform as they are.
    val rect = imageInfo.cropRect
    val rotationDegrees = imageInfo.rotationDegrees
    val sensorToBufferTransformMatrix = imageInfo.sensorToBufferTransform
    val immutableConfig: CaptureResult =
      if (imageProxy.getImageInfo() is CaptureResultImageInfo)
        (imageProxy.getImageInfo() as CaptureResultImageInfo).captureResult
      else EmptyCaptureResult(8)
    val bufferSize = Size(imageProxy.getWidth(), imageProxy.getHeight())
    if (wd_2.b(imageProxy.getFormat())) {
      Checks.notNull(exifData, "JPEG image must have Exif.")
    }
    return ImagePacket(
      imageProxy,
      exifData,
      imageProxy.getFormat(),
      bufferSize,
      rect,
      rotationDegrees,
      sensorToBufferTransformMatrix,
      immutableConfig
    )
  }

  fun createWeakRef(
    activityBinding: ActivityBinding,
    bindingIndex: Int,
    referenceQueue: ReferenceQueue<Any?>
  ): BindingListener? {
    // The nullable cast returns null when the listener is null, rather than throwing.
    return PropertyListener(activityBinding, bindingIndex, referenceQueue).listener as BindingListener?
  }

  /**
   * The remote version is asked for first; a non-zero value selects 1 and returns at once, so
   * getLocalVersion is never called and localVersion keeps its initial value. Otherwise a non-zero
   * local version selects -1. When both are 0, selection stays as ModuleSelection was constructed.
   */
  override fun loadLibrary(
    context: Context,
    libraryName: String,
    stateListener: ModuleVersions
  ): ModuleSelection {
    val state = ModuleSelection()
    state.remoteVersion = stateListener.getRemoteVersion(context, libraryName, true)
    if (state.remoteVersion != 0) {
      state.selection = 1
      return state
    }
    state.localVersion = stateListener.getLocalVersion(context, libraryName)
    if (state.localVersion != 0) {
      state.selection = -1
    }
    return state
  }

  /**
   * NoSuchAlgorithmException is rethrown wrapped in an unchecked RuntimeException, so callers need
   * no checked handling.
   */
  override fun createSha256Digest(): Any {
    try {
      return DigestHolder(MessageDigest.getInstance("SHA-256"))
    } catch (e: NoSuchAlgorithmException) {
      throw RuntimeException(e)
    }
  }

  override fun logCrashlyticsDebug(bundle: Bundle) {
    Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)
  }
}
