package app.arcamera

import android.content.Context
import android.graphics.Matrix
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import androidx.lifecycle.lifecycleScope
import com.evrivel.realityscan.R
import com.evrivel.realityscan.scan.Connection
import com.evrivel.realityscan.scan.GuidanceSeverity
import com.evrivel.realityscan.scan.RenderMode
import com.evrivel.realityscan.scan.ar.ScanArActivity
import com.evrivel.realityscan.util.ChangeNotifier
import com.evrivel.realityscan.util.CountHolder
import com.evrivel.realityscan.util.DelayedSetter
import com.evrivel.realityscan.util.FlagHolder
import com.google.android.gms.internal.mlkit_vision_face_bundled.f0_2
import com.google.ar.core.TrackingState
import kotlin.time.Duration.Companion.minutes

/**
 * Built with an activity and a scan state, the fields hold the scan guidance state.
 * Built with no arguments, the fields hold the scratch objects used to build a shape outline.
 */
class GuidanceOverlay {

    /**
     * Each field holds a different type depending on the constructor. drawCorners and
     * intersectsCorner cast to the no-argument types, and updateGuidance casts to the activity
     * types, so calling the wrong one throws ClassCastException.
     */
    val contextOrCorners: Any
    val scanStateOrCornerMatrices: Any
    val flagsOrRotationMatrices: Any
    val insufficientLightOrTmpPoint: Any
    val excessiveMotionOrInnerPath: Any
    val nearbyCaptureHintOrOuterPath: Any
    val noImageCapturedFor1MinuteOrTempCorner: Any
    val unalignedHintOrTmpFloats: Any
    val notReadyHintOrTmpPoints: Any
    val touchHintOrClipPath: Any
    /**
     * Set only by the no-argument constructor; intersectsCorner reuses it on every call.
     */
    var scratchPath: Any? = null
    var isEnabled: Boolean

    constructor(context: ScanArActivity, scanState: ScanState) {
        contextOrCorners = context
        scanStateOrCornerMatrices = scanState
        val flags = ShapeFlags()
        flagsOrRotationMatrices = flags
        insufficientLightOrTmpPoint = FlagHolder(
            flags::insufficientLight,
            context.lifecycleScope,
        )
        val noImageCapturedFor1Minute = DelayedSetter(
            flags::noImageCapturedFor1Minute::set,
            true,
            context.lifecycleScope,
            1.minutes,
        )
        noImageCapturedFor1MinuteOrTempCorner = noImageCapturedFor1Minute
        excessiveMotionOrInnerPath = FlagHolder(
            flags::excessiveMotion,
            context.lifecycleScope,
        )
        nearbyCaptureHintOrOuterPath = FlagHolder(
            flags::nearbyCaptureHint,
            context.lifecycleScope,
        )
        unalignedHintOrTmpFloats = CountHolder(
            flags::unalignedHint::set,
            context.lifecycleScope,
        )
        notReadyHintOrTmpPoints = CountHolder(
            flags::notReadyHint::set,
            context.lifecycleScope,
        )
        touchHintOrClipPath = CountHolder(
            flags::touchHint::set,
            context.lifecycleScope,
        )
        flags.g(j2.j_2(2, this))
        val changeNotifier = ChangeNotifier()
        // Each id set gets its own GuidanceCallback selector (0 to 7). The notifier is handed to
        // scanState only after every observer is registered.
        changeNotifier.observe(intArrayOf(20), GuidanceCallback(this, 0))
        changeNotifier.observe(intArrayOf(141), GuidanceCallback(this, 1))
        changeNotifier.observe(intArrayOf(111), GuidanceCallback(this, 2))
        changeNotifier.observe(intArrayOf(99), GuidanceCallback(this, 3))
        changeNotifier.observe(intArrayOf(111, 217), GuidanceCallback(this, 4))
        changeNotifier.observe(intArrayOf(111, 36, 141), GuidanceCallback(this, 5))
        changeNotifier.observe(intArrayOf(111, 70), GuidanceCallback(this, 6))
        changeNotifier.observe(intArrayOf(111, 94, 142, 141, 21, 22, 45), GuidanceCallback(this, 7))
        scanState.g(changeNotifier)
        noImageCapturedFor1Minute.set(false)
        // The initial hint, and isEnabled with it, is true only when the overlay starts in Capture
        // mode.
        flags.captureInitialHint = scanState.renderMode == RenderMode.Capture
        isEnabled = flags.captureInitialHint
    }

    constructor() {
        contextOrCorners = arrayOfNulls<l5.b_2>(4)
        scanStateOrCornerMatrices = arrayOfNulls<Matrix>(4)
        flagsOrRotationMatrices = arrayOfNulls<Matrix>(4)
        insufficientLightOrTmpPoint = PointF()
        excessiveMotionOrInnerPath = Path()
        nearbyCaptureHintOrOuterPath = Path()
        noImageCapturedFor1MinuteOrTempCorner = l5.b_2()
        unalignedHintOrTmpFloats = FloatArray(2)
        notReadyHintOrTmpPoints = FloatArray(2)
        touchHintOrClipPath = Path()
        scratchPath = Path()
        isEnabled = true
        // Every slot is filled so drawCorners can cast the arrays as non-null. Each index gets its
        // own objects.
        for (index in 0 until 4) {
            (contextOrCorners as Array<l5.b_2?>)[index] = l5.b_2()
            (scanStateOrCornerMatrices as Array<Matrix?>)[index] = Matrix()
            (flagsOrRotationMatrices as Array<Matrix?>)[index] = Matrix()
        }
    }

    fun drawCorners(
        shapeModel: x9.m_2,
        cornerSizes: FloatArray?,
        interpolation: Float,
        bounds: RectF,
        pathListener: r3.e_2?,
        path: Path,
    ) {
        // Slot order runs clockwise from the top-right: 0 top-right, 1 bottom-right, 2
        // bottom-left, 3 top-left.
        val rotationMatrices = flagsOrRotationMatrices as Array<Matrix>
        val tmpFloats = unalignedHintOrTmpFloats as FloatArray
        val corners = contextOrCorners as Array<l5.b_2>
        val cornerMatrices = scanStateOrCornerMatrices as Array<Matrix>
        path.rewind()
        val innerPath = excessiveMotionOrInnerPath as Path
        innerPath.rewind()
        val outerPath = nearbyCaptureHintOrOuterPath as Path
        outerPath.rewind()
        // Holds the full bounds rectangle, which is later subtracted from an edge's clip path.
        outerPath.addRect(bounds, Path.Direction.CW)
        // This loop must set every cornerMatrices entry first, because the next loop also reads
        // cornerMatrices[next].
        for (index in 0 until 4) {
            val tmpPoint = insufficientLightOrTmpPoint as PointF
            // A non-null cornerSizes overrides the shape model's sizes and needs at least 4
            // entries.
            val cornerSize: x9.d_2 = if (cornerSizes == null) {
                when (index) {
                    1 -> shapeModel.g
                    2 -> shapeModel.h
                    3 -> shapeModel.e
                    else -> shapeModel.f
                }
            } else {
                x9.c_2(cornerSizes[index])
            }
            val cornerTreatment = when (index) {
                1 -> shapeModel.c
                2 -> shapeModel.d
                3 -> shapeModel.a
                else -> shapeModel.b
            }
            cornerTreatment.a(corners[index], interpolation, cornerSize.a(bounds))
            // Index 0 gives 90, 1 gives 180, 2 gives 270 and 3 gives 0 degrees. Each corner's
            // local frame is moved to its bounds corner and rotated.
            val angle = ((index + 1) % 4 * 90).toFloat()
            cornerMatrices[index].reset()
            when (index) {
                1 -> tmpPoint.set(bounds.right, bounds.bottom)
                2 -> tmpPoint.set(bounds.left, bounds.bottom)
                3 -> tmpPoint.set(bounds.left, bounds.top)
                else -> tmpPoint.set(bounds.right, bounds.top)
            }
            cornerMatrices[index].setTranslate(tmpPoint.x, tmpPoint.y)
            cornerMatrices[index].preRotate(angle)
            val corner = corners[index]
            tmpFloats[0] = corner.b
            tmpFloats[1] = corner.c
            cornerMatrices[index].mapPoints(tmpFloats)
            // The edge frame starts where this corner ends, mapped into bounds space, and uses the
            // same rotation.
            rotationMatrices[index].reset()
            rotationMatrices[index].setTranslate(tmpFloats[0], tmpFloats[1])
            rotationMatrices[index].preRotate(angle)
        }
        for (index in 0 until 4) {
            val corner = corners[index]
            tmpFloats[0] = 0f
            tmpFloats[1] = corner.a
            cornerMatrices[index].mapPoints(tmpFloats)
            if (index == 0) {
                path.moveTo(tmpFloats[0], tmpFloats[1])
            } else {
                path.lineTo(tmpFloats[0], tmpFloats[1])
            }
            corners[index].b(cornerMatrices[index], path)
            if (pathListener != null) {
                val shapePath = corners[index]
                val matrix = cornerMatrices[index]
                val drawable = pathListener.e as x9.i
                drawable.w.set(index, false)
                val cornerOperations = drawable.i
                shapePath.a(shapePath.e)
                // The matrix and operation list are copied because cornerMatrices and the corner's
                // operations are reused on every call.
                cornerOperations[index] = x9.o_2(ArrayList(shapePath.g), Matrix(matrix))
            }
            val clipPath = touchHintOrClipPath as Path
            val tempCorner = noImageCapturedFor1MinuteOrTempCorner as l5.b_2
            val next = (index + 1) % 4
            val current = corners[index]
            tmpFloats[0] = current.b
            tmpFloats[1] = current.c
            cornerMatrices[index].mapPoints(tmpFloats)
            val tmpPoints = notReadyHintOrTmpPoints as FloatArray
            val nextCorner = corners[next]
            tmpPoints[0] = 0f
            tmpPoints[1] = nextCorner.a
            cornerMatrices[next].mapPoints(tmpPoints)
            // This is the gap between the end of this corner and the start of the next, less 0.001
            // and never negative. For example, points (0,0) and (3,4) give 5 - 0.001 = 4.999.
            val edgeLength = Math.max(
                Math.hypot(
                    (tmpFloats[0] - tmpPoints[0]).toDouble(),
                    (tmpFloats[1] - tmpPoints[1]).toDouble()
                ).toFloat() - 0.001f,
                0f
            )
            val end = corners[index]
            tmpFloats[0] = end.b
            tmpFloats[1] = end.c
            cornerMatrices[index].mapPoints(tmpFloats)
            if (index != 1 && index != 3) {
                Math.abs(bounds.centerY() - tmpFloats[1])
            } else {
                Math.abs(bounds.centerX() - tmpFloats[0])
            }
            tempCorner.d(0f, 270.0f, 0f)
            tempCorner.c(edgeLength, 0f)
            clipPath.reset()
            tempCorner.b(rotationMatrices[index], clipPath)
            // intersectsCorner replaces clipPath with its intersection. Because of
            // short-circuiting, the next-corner test runs only after the first test has already
            // changed clipPath.
            if (isEnabled && (intersectsCorner(clipPath, index) || intersectsCorner(clipPath, next))) {
                clipPath.op(clipPath, outerPath, Path.Op.DIFFERENCE)
                tmpFloats[0] = 0f
                tmpFloats[1] = tempCorner.a
                rotationMatrices[index].mapPoints(tmpFloats)
                innerPath.moveTo(tmpFloats[0], tmpFloats[1])
                tempCorner.b(rotationMatrices[index], innerPath)
            } else {
                tempCorner.b(rotationMatrices[index], path)
            }
            if (pathListener != null) {
                val matrix = rotationMatrices[index]
                val drawable = pathListener.e as x9.i
                // Edge slots use bits 4 to 7, after the four corner bits.
                drawable.w.set(index + 4, false)
                val edgeOperations = drawable.v
                tempCorner.a(tempCorner.e)
                edgeOperations[index] = x9.o_2(ArrayList(tempCorner.g), Matrix(matrix))
            }
        }
        path.close()
        innerPath.close()
        // The union runs only when at least one edge went to innerPath.
        if (!innerPath.isEmpty) {
            path.op(innerPath, Path.Op.UNION)
        }
    }

    fun intersectsCorner(
        path: Path,
        index: Int,
    ): Boolean {
        // The result is true when the intersection with the corner has non-empty exact bounds. The
        // path argument is left holding that intersection.
        val l = scratchPath as Path
        l.reset()
        (contextOrCorners as Array<l5.b_2>)[index].b((scanStateOrCornerMatrices as Array<Matrix>)[index], l)
        val bounds = RectF()
        path.computeBounds(bounds, true)
        l.computeBounds(bounds, true)
        path.op(l, Path.Op.INTERSECT)
        path.computeBounds(bounds, true)
        return !bounds.isEmpty || bounds.width() > 1.0f && bounds.height() > 1.0f
    }

    fun updateGuidance() {
        val flags = flagsOrRotationMatrices as ShapeFlags
        val context: Context = contextOrCorners as ScanArActivity
        val scanState = scanStateOrCornerMatrices as ScanState
        val mode = scanState.renderMode
        var message = ""
        // As an expression, this when must cover every RenderMode.
        val pair: Pair<GuidanceSeverity, CharSequence> = when (mode) {
            RenderMode.Capture -> {
                // This is clamped at 0, so captures past the limit never give a negative count.
                val remaining = Math.max(0, scanState.captureLimit - scanState.capturedCount)
                // Capture checks run in priority order: light, paused tracking, no capture for a
                // minute, initial hint, limit warning, motion, then unaligned or nearby.
                if (flags.insufficientLight) {
                    Pair(
                        GuidanceSeverity.Important,
                        f0_2.a(
                            context,
                            R.string.scan_guidance_captureLighting_title,
                            R.string.scan_guidance_captureLighting_message
                        )
                    )
                } else if (scanState.trackingState == TrackingState.PAUSED) {
                    Pair(
                        GuidanceSeverity.Important,
                        f0_2.a(
                            context,
                            R.string.scan_guidance_recoveringLocation_title,
                            R.string.scan_guidance_recoveringLocation_message
                        )
                    )
                } else if (flags.noImageCapturedFor1Minute && scanState.capturedCount < 20) {
                    val text = context.getText(R.string.scan_guidance_noCaptureFor1Minute_title)
                    val string = context.getString(R.string.scan_guidance_noCaptureFor1Minute_message, 20)
                    Pair(GuidanceSeverity.Default, f0_2.b(text, string))
                } else if (flags.captureInitialHint) {
                    val hint = if (scanState.captureMode.isAutomatic) {
                        context.getString(R.string.scan_guidance_captureInitialHint_autoCapture)
                    } else {
                        context.getString(R.string.scan_guidance_captureInitialHint)
                    }
                    Pair(GuidanceSeverity.Default, hint)
                } else if (remaining !in 50 downTo 48 && remaining !in 25 downTo 23) {
                    if (flags.excessiveMotion) {
                        Pair(
                            GuidanceSeverity.Warning,
                            f0_2.a(
                                context,
                                R.string.scan_guidance_captureExcessiveMotion_title,
                                R.string.scan_guidance_captureExcessiveMotion_message
                            )
                        )
                    } else if (!flags.unalignedHint && !flags.nearbyCaptureHint) {
                        Pair(GuidanceSeverity.Default, "")
                    } else {
                        Pair(
                            GuidanceSeverity.Important,
                            f0_2.a(
                                context,
                                R.string.scan_guidance_captureUnaligned_title,
                                R.string.scan_guidance_captureUnaligned_message
                            )
                        )
                    }
                } else {
                    Pair(
                        GuidanceSeverity.Default,
                        context.getString(R.string.scan_guidance_captureLimitWarning, remaining)
                    )
                }
            }

            RenderMode.Review -> {
                val offline = scanState.connection == Connection.MobileDataOffline ||
                    scanState.connection == Connection.NoConnectionOffline
                // Severity is always Default in Review. Offline wins over the not-ready and touch
                // hints, and with none of them the message is empty.
                if (offline) {
                    message = context.getString(R.string.scan_guidance_reviewOffline)
                } else if (flags.notReadyHint) {
                    message = context.getString(R.string.scan_guidance_reviewNotReady)
                } else if (flags.touchHint) {
                    message = context.getString(R.string.scan_guidance_reviewTouchHint)
                }
                Pair(GuidanceSeverity.Default, message)
            }

            RenderMode.BoundingBox -> {
                if (scanState.isBoundingBoxInvalid) {
                    Pair(
                        GuidanceSeverity.Warning,
                        f0_2.a(
                            context,
                            R.string.scan_guidance_boundingBoxInvalid_title,
                            R.string.scan_guidance_boundingBoxInvalid_message
                        )
                    )
                } else {
                    Pair(GuidanceSeverity.Default, "")
                }
            }
        }
        val severity = pair.first
        val text = pair.second
        // The message is stored before the severity.
        scanState.guidanceMessage = text
        scanState.guidanceSeverity = severity
    }
}
