/*
 * Packs several unrelated helpers into one class, where the kind number set by the chosen
 * constructor decides what the shared fields value, count and extra hold. A method that casts
 * these fields expects the kind it was written for, and on a holder of another kind the cast
 * fails. Kinds 4 and 10 treat value as a flat key/value array with count pairs, filled by put,
 * putAll or putEntry and turned into a CompactMap by build. createFromXml parses a gradient or
 * selector resource into a color holder that hasStatefulTint reads, and an ImageView holder serves
 * loadAttributes, setImageResource and applyTint. Log kinds serialize their held object in encode,
 * a kind 0 holder caches an expression that CallbackAdapter refreshes, and toString renders paths
 * and HTTP status lines.
 */
package com.evrivel.realityscan.util

import android.content.res.ColorStateList
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.LinearGradient
import android.graphics.RadialGradient
import android.graphics.Shader
import android.graphics.SweepGradient
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Xml
import android.widget.ImageView
import app.ui2.KeyframeTable
import com.google.android.gms.internal.mlkit_vision_face_bundled.a0_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.bf_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.cf_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.gg
import com.google.android.gms.internal.mlkit_vision_face_bundled.of_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.pb_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.qf_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.wb_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.y_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.z_2
import app.scan.ui.Controller
import corestyle.CoreStyleable
import encoders.Encoder
import encoders.EncodingException
import encoders.ObjectEncoder
import app.gltf.GltfModelLoader
import imagecompat.ImageTint
import immutable.CompactMap
import immutable.DuplicateEntry
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap
import kotlin.reflect.KProperty
import loaderlog.LoaderLogEncoders
import loaderlog.LoaderLogEvent
import loaderlog.LoaderLogFallbackEncoder
import loaderlog.LoaderLogPayload
import loaderlog.LoaderLogWriter
import net.Protocol
import net.TintInfo
import observable.ObservableList
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import path.PathMarker
import request.HttpRequestWrapper
import requestlog.RequestLogEncoders
import requestlog.RequestLogEvent
import requestlog.RequestLogFallbackEncoder
import requestlog.RequestLogPayload
import requestlog.RequestLogWriter
import res.AttrUtils
import res.ColorStateListInflater
import app.face.FaceSchema
import schema.SchemaKind
import timing.Debouncer
import v7.Definition
import v7.EntryValue
import viewcompat.ViewCompatHolder
import viewstyle.ViewStyleable
import widget.ChildHelper
import widget.DrawableHelper
import widget.TintHelper

/**
 * The meaning of value, count and extra depends on kind: for map kinds they are the pair array,
 * the pair count and a possible DuplicateEntry; for kind 9 they are the protocol, the status code
 * and the message; for kind 5 they are the shader, the color and the color list.
 */
class MultiTypeHolder(private val kind: Int, var value: Any?, var count: Int, var extra: Any?) {
  /**
   * Kind 4 gets an eight-slot array, which is room for four pairs, while any other kind starts
   * with a null value and a count of zero; flag is not read.
   */
  constructor(kind: Int, flag: Byte) : this(kind, if (kind == 4) arrayOfNulls<Any>(8) else null, 0, null)
  /**
   * Kind 1: the given object becomes value, flags becomes count, and a new bf_2 is stored in extra
   * for encode to read later.
   */
  constructor(bloks: a0_2, flags: Int) : this(1, bloks, flags, bf_2()) {
    gg.e()
  }
  /**
   * Kind 7 is served by the else branch of encode; the encoder table is loaded here and again on
   * each encode.
   */
  constructor(bloks: GltfModelLoader, flags: Int) : this(7, bloks, flags, bf_2()) {
    LoaderLogEncoders.ensureLoaded()
  }
  /**
   * Kind 6 is served by the first branch of encode, with the same setup as kind 7.
   */
  constructor(bloks: HttpRequestWrapper, flags: Int) : this(6, bloks, flags, bf_2()) {
    RequestLogEncoders.ensureLoaded()
  }
  /**
   * Kind 0 wraps the expression in a GltfReader, caches its first result in extra, and registers a
   * CallbackAdapter so that each change to thisRef recomputes it. That lets getValue back a
   * delegated property without re-running the expression on every read.
   */
  constructor(thisRef: ObservableList, field: Int, expression: Function0<*>) : this(0, null, field, null) {
    this.value = GltfReader(0, expression)
    extra = (value as GltfReader).invoke()
    thisRef.addCallback(CallbackAdapter(this, thisRef, 0))
  }
  /**
   * Kind 9 is a status line that toString renders.
   */
  constructor(protocol: Protocol, code: Int, message: String) : this(9, protocol, code, message)
  /**
   * Kind 3 wraps an ImageView; applyTint reads extra as TintInfo and skips tinting while it is
   * null.
   */
  constructor(imageView: ImageView) : this(3, imageView, 0, null)
  /**
   * Kind 5 is a complex color: createFromXml fills exactly one of shader and colorStateList, and
   * color goes into count.
   */
  constructor(shader: Shader?, colorStateList: ColorStateList?, color: Int) : this(5, shader, color, colorStateList)
  /**
   * Kind 10 holds two slots per pair, so a length of 3 gives 6 slots and count starts at 0.
   */
  constructor(length: Int) : this(10, arrayOfNulls<Any>(length * 2), 0, null)
  /**
   * Kind 8: extra holds a Debouncer created with 150 and a Controller that refers back to this
   * holder.
   */
  constructor(definition: Definition) : this(8, definition, 0, null) {
    extra = Debouncer.create(150, Controller(3, this))
  }

  companion object {
    /**
     * Builds a complex color from an XML resource: a gradient root gives a holder with a shader
     * and no color list, a selector root gives one with a ColorStateList, and any other root tag
     * throws XmlPullParserException.
     */
    @JvmStatic
    fun createFromXml(res: Resources, resId: Int, theme: Resources.Theme?): MultiTypeHolder {
      val parser: XmlPullParser = res.getXml(resId)
      val attrs = Xml.asAttributeSet(parser)
      var type: Int
      // Skips everything before the first start tag; if the document ends first, the check below
      // throws.
      while (parser.next().also { type = it } != XmlPullParser.START_TAG &&
        type != XmlPullParser.END_DOCUMENT
      ) {
        // Seek parser to start tag.
      }
      if (type != XmlPullParser.START_TAG) throw XmlPullParserException("No start tag found")

      val name = parser.name
      return when (name) {
        "gradient" -> {
          val gradientName = parser.name
          if (gradientName != "gradient") {
            throw XmlPullParserException("${parser.positionDescription}: invalid gradient color tag $gradientName")
          }
          // The indices passed to the getters below must match the attribute order of
          // CoreStyleable.GRADIENT_COLOR.
          val array: TypedArray = AttrUtils.obtainAttributes(res, theme, attrs, CoreStyleable.GRADIENT_COLOR)
          // Each value is read from the TypedArray only when the raw XML sets that attribute in
          // the android namespace, and otherwise defaults to zero, so values that would come only
          // from a theme or style are never used.
          val x0 = if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "startX") != null) {
            array.getFloat(8, 0f)
          } else {
            0f
          }
          val y0 = if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "startY") != null) {
            array.getFloat(9, 0f)
          } else {
            0f
          }
          val x1 = if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "endX") != null) {
            array.getFloat(10, 0f)
          } else {
            0f
          }
          val y1 = if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "endY") != null) {
            array.getFloat(11, 0f)
          } else {
            0f
          }
          val centerX = if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "centerX") != null) {
            array.getFloat(3, 0f)
          } else {
            0f
          }
          val centerY = if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "centerY") != null) {
            array.getFloat(4, 0f)
          } else {
            0f
          }
          val kind = if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "type") != null) {
            array.getInt(2, 0)
          } else {
            0
          }
          val startColor = if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "startColor") != null) {
            array.getColor(0, 0)
          } else {
            0
          }
          // This only records whether centerColor is present, which decides below between a
          // three-color and a two-color gradient.
          val midColor = if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "centerColor") != null) {
            true
          } else {
            false
          }
          val centerColor = if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "centerColor") != null) {
            array.getColor(7, 0)
          } else {
            0
          }
          val endColor = if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "endColor") != null) {
            array.getColor(1, 0)
          } else {
            0
          }
          val tileMode = if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "tileMode") != null) {
            array.getInt(6, 0)
          } else {
            0
          }
          // Stays 0 when gradientRadius is absent, which makes a radial gradient fail below.
          var radius = 0f
          if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "gradientRadius") != null) {
            radius = array.getFloat(5, 0f)
          }
          // Recycled after all root attributes are read and before the child items are parsed.
          array.recycle()

          // Items sit one level below the gradient; the loop runs until the end tag that closes
          // the gradient itself, which has a depth lower than this value, or until the document
          // ends.
          val depth = parser.depth + 1
          val colors: ArrayList<Int> = ArrayList(20)
          val offsets: ArrayList<Float> = ArrayList(20)
          var innerType: Int
          while (parser.next().also { innerType = it } != XmlPullParser.END_DOCUMENT &&
            (parser.depth >= depth || innerType != XmlPullParser.END_TAG)
          ) {
            // Only direct item children are read, and nested or differently named tags are passed
            // over. Each item must carry both color and offset, or parsing stops with an
            // exception.
            if (innerType == XmlPullParser.START_TAG && parser.depth <= depth && parser.name == "item") {
              val array1 = AttrUtils.obtainAttributes(res, theme, attrs, CoreStyleable.GRADIENT_COLOR_ITEM)
              val hasColor: Boolean = array1.hasValue(0)
              val hasOffset: Boolean = array1.hasValue(1)
              if (hasColor && hasOffset) {
                val color = array1.getColor(0, 0)
                val offset = array1.getFloat(1, 0f)
                array1.recycle()
                colors.add(color)
                offsets.add(offset)
              } else {
                throw XmlPullParserException("${parser.positionDescription}: <item> tag requires a 'color' attribute and a 'offset' attribute!")
              }
            }
          }

          // Items, when present, replace startColor, centerColor and endColor entirely; for
          // example two items at offsets 0 and 1 define the whole gradient, whatever the root
          // attributes say.
          val stops = if (colors.size > 0) KeyframeTable(colors, offsets) else null
          val grad = stops
            ?: if (midColor) KeyframeTable(startColor, centerColor, endColor) else KeyframeTable(
              startColor,
              endColor
            )
          // A tileMode of 1 gives REPEAT and 2 gives MIRROR; 0 or any other value gives CLAMP.
          val mode = when (tileMode) {
            1 -> Shader.TileMode.REPEAT
            2 -> Shader.TileMode.MIRROR
            else -> Shader.TileMode.CLAMP
          }
          // Type 2 is a sweep gradient, which takes no tile mode, and type 1 is radial; anything
          // else is linear and uses startX/startY to endX/endY.
          val shader = when (kind) {
            2 -> SweepGradient(centerX, centerY, grad.values, grad.fractions)
            1 -> {
              // A radius of 0 or below, including a missing gradientRadius, is rejected for radial
              // gradients.
              if (radius <= 0.0f) {
                throw XmlPullParserException("<gradient> tag requires 'gradientRadius' attribute with radial type")
              }
              RadialGradient(centerX, centerY, radius, grad.values, grad.fractions, mode)
            }
            else -> LinearGradient(x0, y0, x1, y1, grad.values, grad.fractions, mode)
          }
          // A gradient holder carries no single color, so count is 0.
          MultiTypeHolder(shader, null, 0)
        }
        "selector" -> {
          val colorStateList: ColorStateList = ColorStateListInflater.inflate(res, parser, attrs, theme)
          // The list's default color becomes count.
          MultiTypeHolder(null, colorStateList, colorStateList.defaultColor)
        }
        else -> {
          throw XmlPullParserException(
            "${parser.positionDescription}: unsupported complex color tag ${name}"
          )
        }
      }
    }
  }

  /**
   * Tints the view's drawable with the TintInfo in extra, using the view's current drawable state.
   * Nothing happens without a drawable, and only fixDrawable runs while extra is null.
   */
  fun applyTint() {
    val view = value as ImageView
    val drawable = view.drawable
    if (drawable != null) {
      DrawableHelper.fixDrawable(drawable)
    }
    if (drawable != null) {
      val tint = extra as TintInfo?
      if (tint != null) {
        TintHelper.tintDrawable(drawable, tint, view.drawableState)
      }
    }
  }

  /**
   * Turns the first count pairs of the flat array into a CompactMap, passing this holder along. A
   * DuplicateEntry found in extra, whether it was stored before the call or during creation, is
   * thrown as its exception and no map is returned.
   */
  fun build(): CompactMap {
    val duplicate = extra as DuplicateEntry?
    if (duplicate != null) {
      throw duplicate.exception()
    }
    val result = CompactMap.create(count, value as Array<Any?>, this)
    // Creating the map may record a duplicate entry.
    val duplicate1 = extra as DuplicateEntry?
    if (duplicate1 != null) {
      throw duplicate1.exception()
    }
    return result
  }

  /**
   * Builds a path that starts with "$". A list-typed FaceSchema key adds "[n]" from the matching
   * slot of the IntArray in extra, another FaceSchema key adds "." plus the name at that index,
   * and a plain key adds "['key']"; for example a list key with index 2 followed by the key id
   * gives "$[2]['id']".
   */
  val describePath: String
    get() {
      val path = StringBuilder("$")
      for (i in 0..count) {
        when (val key = (value as Array<Any?>)[i]) {
          is FaceSchema -> {
            if (key.enumType == SchemaKind.LIST) {
              val ordinal = (extra as IntArray)[i]
              // For list keys only -1 is skipped, whereas for other schema keys any negative index
              // is skipped.
              if (ordinal != -1) {
                path.append("[")
                  .append(ordinal)
                  .append("]")
              }
            } else {
              val ordinal = (extra as IntArray)[i]
              if (ordinal >= 0) {
                path.append(".")
                  .append(key.getNameAt(ordinal))
              }
            }
          }
          else -> if (key !== PathMarker.EMPTY) {
            path.append("['")
              .append(key)
              .append("']")
          }
        }
      }
      return path.toString()
    }
  /**
   * True only for a selector holder whose ColorStateList changes with state; a gradient holder has
   * a shader and gives false.
   */
  val hasStatefulTint: Boolean
    get() = (value as Shader?) == null && (extra as ColorStateList?)?.isStateful == true

  /**
   * Applies ImageView styleable attributes to the wrapped view. It loads the source image only if
   * the view has no drawable yet, then sets the tint list and tint mode if they are declared, and
   * recycles the attributes even when a step throws.
   */
  fun loadAttributes(attrs: AttributeSet?, defStyleAttr: Int) {
    val view = value as ImageView

    val attributes = ChildHelper.obtain(view.context, attrs, ViewStyleable.IMAGE_VIEW, defStyleAttr)
    val typedArray = attributes.second as TypedArray
    ViewCompatHolder.saveAttributeData(view, view.context, ViewStyleable.IMAGE_VIEW, attrs, attributes.second as TypedArray, defStyleAttr)
    try {
      var imageDrawable: Drawable? = view.drawable
      if (imageDrawable == null) {
        // -1 marks that no source resource was given.
        val imageResId = typedArray.getResourceId(1, -1)
        if (imageResId != -1) {
          imageDrawable = wb_2.a(view.context, imageResId)
          if (imageDrawable != null) {
            view.setImageDrawable(imageDrawable)
          }
        }
      }
      if (imageDrawable != null) {
        DrawableHelper.fixDrawable(imageDrawable)
      }
      if (typedArray.hasValue(2)) {
        ImageTint.setTintList(view, attributes.getColorStateList(2))
      }
      if (typedArray.hasValue(3)) {
        // The mode number is passed on with null as the second argument to
        // DrawableHelper.parseTintMode.
        val filterMode = typedArray.getInt(3, -1)
        ImageTint.setTintMode(view, DrawableHelper.parseTintMode(filterMode, null))
      }
    } finally {
      attributes.recycle()
    }
  }

  /**
   * Appends one pair with the key at slot 2*count and the value at 2*count+1; for example, with
   * count 2 the pair lands in slots 4 and 5. If 2*(count+1) exceeds the array size, the array is
   * first copied to the size that qf_2.a returns for the old size and the needed size.
   */
  fun put(key: Any?, value: Any?) {
    val k = (count + 1) * 2
    val entries = this.value as Array<Any?>
    if (k > entries.size) {
      this.value = Arrays.copyOf(entries, qf_2.a(entries.size, k))
    }

    of_2.a(key, value)
    // Read again because the copy above may have replaced the array.
    val map = this.value as Array<Any?>
    val m = count
    map[m * 2] = key
    map[m * 2 + 1] = value
    count = m + 1
  }

  /**
   * Sizes the array once for count plus the collection's size, then adds each pair through put, so
   * pairs keep the collection's iteration order.
   */
  fun putAll(entries: Collection<Map.Entry<Any?, Any?>>) {
    if (entries is Collection<*>) {
      val k = (count + entries.size) * 2
      val map = value as Array<Any?>
      if (k > map.size) {
        value = Arrays.copyOf(map, qf_2.a(map.size, k))
      }
    }

    for (entry in entries) {
      put(entry.key, entry.value)
    }
  }

  fun setImageResource(resId: Int) {
    val node = value as ImageView
    // Resource id 0 clears the image. Otherwise the loaded drawable is set even when it is null.
    if (resId != 0) {
      val drawable = wb_2.a(node.context, resId)
      if (drawable != null) {
        DrawableHelper.fixDrawable(drawable)
      }
      node.setImageDrawable(drawable)
    } else {
      node.setImageDrawable(null)
    }
    // Runs after the new drawable is set, so that drawable picks up the current tint.
    applyTint()
  }

  /**
   * Uses the same slot layout as put but its own growth rule, and it can be used on the same
   * holder as put.
   */
  fun putEntry(key: String, value: EntryValue) {
    val m = count + 1
    val map = this.value as Array<Any?>
    val length = map.size
    var k = m + m
    if (k > length) {
      // A negative slot count means 2*(count+1) overflowed Int.
      if (k < 0) {
        throw AssertionError("cannot store more than MAX_VALUE elements")
      }
      // Grows by half plus one, so 8 slots become 13. If that is still too small, the size becomes
      // twice the highest power of two not above need-1; for example a need of 40 gives 2*32 = 64.
      var capacity = length + (length shr 1) + 1
      if (capacity < k) {
        k--
        val highestOneBit = Integer.highestOneBit(k)
        capacity = highestOneBit + highestOneBit
      }
      // An overflowed capacity is clamped to Int.MAX_VALUE.
      this.value = Arrays.copyOf(map, if (capacity < 0) Int.MAX_VALUE else capacity)
    }

    val entries = this.value as Array<Any?>
    val index = count + count
    entries[index] = key
    entries[index + 1] = value
    count += 1
  }

  /**
   * Serializes the held object for kinds 1 and 6, and for every other kind through the
   * GltfModelLoader branch. Each branch sets the h and f fields of the bf_2 in extra to false,
   * attaches a payload that wraps it to the held object, and copies the configured object
   * encoders, value encoders and fallback encoder. It then runs the encoder registered for the
   * event class into a byte buffer. A null extra throws at !!, and a missing encoder throws
   * EncodingException.
   */
  fun encode(): ByteArray {
    return when (kind) {
      6 -> {
        val binder = RequestLogEncoders.INSTANCE
        val bloks = value as HttpRequestWrapper
        val value = extra as bf_2?
        value!!.h = false
        val valueProtoWriter_ = extra as bf_2?
        valueProtoWriter_!!.f = false
        bloks.logPayload = RequestLogPayload(valueProtoWriter_)
        try {
          RequestLogEncoders.ensureLoaded()
          val model = RequestLogEvent(bloks)
          val config = ChildHelper(8)
          binder.configure(config)
          // The configured maps are copied into new HashMaps before the writer receives them.
          val objectEncoders = HashMap(config.first as HashMap<Any?, Any?>)
          val valueEncoders = HashMap(config.second as HashMap<Any?, Any?>)
          val fallbackEncoder = config.third as RequestLogFallbackEncoder
          ByteArrayOutputStream().let { os ->
            try {
              val writer = RequestLogWriter(os, objectEncoders, valueEncoders, fallbackEncoder)
              val encoder: Encoder = objectEncoders[RequestLogEvent::class.java] as ObjectEncoder?
                ?: throw EncodingException("No encoder for ${RequestLogEvent::class.java}")
              encoder.encode(model, writer)
            } catch (err: IOException) {
              // Encoding errors leave whatever was written so far.
            }
            os.toByteArray()
          }
        } catch (e: UnsupportedEncodingException) {
          throw java.lang.UnsupportedOperationException("Failed to covert logging to UTF-8 byte array", e)
        }
      }
      1 -> {
        val binder = gg.i
        val bloks = value as a0_2
        val value = extra as bf_2?
        value!!.h = false
        val valueProtoWriter_ = extra as bf_2?
        valueProtoWriter_!!.f = false
        bloks.d = cf_2(valueProtoWriter_)
        try {
          gg.e()
          val model = pb_2(bloks)
          // Here the configuration object's d and e fields get new maps and i gets a0_2.v before
          // it is passed to binder.c; they are then read back as the two encoder maps and the
          // fallback encoder.
          val config = a0_2()
          config.d = HashMap<Any?, Any?>()
          config.e = HashMap<Any?, Any?>()
          config.i = a0_2.v
          binder.c(config)
          val objectEncoders = HashMap(config.d as HashMap<Any?, Any?>)
          val valueEncoders = HashMap(config.e as HashMap<Any?, Any?>)
          val fallbackEncoder = config.i as y_2
          ByteArrayOutputStream().let { os ->
            try {
              val writer = z_2(os, objectEncoders, valueEncoders, fallbackEncoder)
              val encoder: Encoder = objectEncoders[pb_2::class.java] as ObjectEncoder?
                ?: throw EncodingException("No encoder for ${pb_2::class.java}")
              encoder.encode(model, writer)
            } catch (err: IOException) {
              // Encoding errors leave whatever was written so far.
            }
            os.toByteArray()
          }
        } catch (e: UnsupportedEncodingException) {
          throw java.lang.UnsupportedOperationException("Failed to covert logging to UTF-8 byte array", e)
        }
      }
      else -> {
        val binder = LoaderLogEncoders.INSTANCE
        val bloks = value as GltfModelLoader
        val value = extra as bf_2?
        value!!.h = false
        val valueProtoWriter_ = extra as bf_2?
        valueProtoWriter_!!.f = false
        bloks.owner = LoaderLogPayload(valueProtoWriter_)
        try {
          LoaderLogEncoders.ensureLoaded()
          val model = LoaderLogEvent(bloks)
          val config = ChildHelper(19)
          binder.configure(config)
          val objectEncoders = HashMap(config.first as HashMap<Any?, Any?>)
          val valueEncoders = HashMap(config.second as HashMap<Any?, Any?>)
          val fallbackEncoder = config.third as LoaderLogFallbackEncoder
          ByteArrayOutputStream().let { os ->
            try {
              val writer = LoaderLogWriter(os, objectEncoders, valueEncoders, fallbackEncoder)
              val encoder: Encoder = objectEncoders[LoaderLogEvent::class.java] as ObjectEncoder?
                ?: throw EncodingException("No encoder for ${LoaderLogEvent::class.java}")
              encoder.encode(model, writer)
            } catch (err: IOException) {
              // Encoding errors leave whatever was written so far.
            }
            os.toByteArray()
          }
        } catch (e: UnsupportedEncodingException) {
          throw java.lang.UnsupportedOperationException("Failed to covert logging to UTF-8 byte array", e)
        }
      }
    }
  }

  /**
   * Delegate getter for kind 0: returns the cached result that CallbackAdapter keeps current.
   */
  operator fun getValue(thisRef: ObservableList, property: KProperty<*>): Any? {
    return extra
  }

  /**
   * Kind 2 gives the path string and kind 9 a status line such as "HTTP/1.1 404 Not Found", where
   * any protocol other than HTTP_1_0 prints as HTTP/1.1; other kinds use the default Object text.
   */
  override fun toString(): String {
    return when (kind) {
      2 -> describePath
      9 -> {
        val result = StringBuilder()
        if (value as Protocol == Protocol.HTTP_1_0) {
          result.append("HTTP/1.0")
        } else {
          result.append("HTTP/1.1")
        }
        result.append(' ')
          .append(count)
          .append(' ')
          .append(extra as String)
        result.toString()
      }
      else -> super.toString()
    }
  }
}
