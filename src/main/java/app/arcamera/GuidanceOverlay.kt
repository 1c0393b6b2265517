/*
 * Chooses one guidance message and severity for the AR scan and writes them into scanState. Timed
 * holders feed the flags object through property references and setters, and every flags change
 * reruns updateGuidance. Changes to chosen scanState properties go through a ChangeNotifier to
 * tagged ScanArHintTaskFunction callbacks. updateGuidance picks by render mode and a fixed
 * priority, so only the most urgent hint shows and the rest wait until it clears.
 */
package app.arcamera

import androidx.databinding.Observable
import androidx.lifecycle.lifecycleScope
import com.evrivel.realityscan.R
import com.evrivel.realityscan.scan.Connection
import com.evrivel.realityscan.scan.GuidanceSeverity
import com.evrivel.realityscan.scan.RenderMode
import com.evrivel.realityscan.scan.ar.ScanArActivity
import com.evrivel.realityscan.util.ChangeNotifier
import com.evrivel.realityscan.util.AutoResetFlag
import com.evrivel.realityscan.util.DebouncedSetter
import app.scan.ActiveState
import app.scan.RunningState
import kotlinx.coroutines.Job
import kotlin.time.Duration.Companion.seconds
import com.google.android.gms.internal.mlkit_vision_face_bundled.f0_2
import com.google.ar.core.TrackingState
import kotlin.time.Duration.Companion.minutes

/**
 * The AR scan's guidance message: the hints (tracking, no capture for a minute, initial hint, unaligned or
 * nearby captures, review hints) follow the scan state, and the most important one becomes the scan state's
 * guidance message and severity. (The shape-outline helpers merged into this class are Material internals that
 * nothing calls; they stay out.)
 */
class GuidanceOverlay(val context: ScanArActivity, val scanState: ArCaptureState) {

    /** The hints the guidance message is chosen from. */
    val flags = TrackingHintState()

    // The tracking hints as properties, for the flag holders below.
    private var insufficientLightFlag: Boolean
        get() = flags.insufficientLight
        set(value) { flags.insufficientLight = value }
    private var excessiveMotionFlag: Boolean
        get() = flags.excessiveMotion
        set(value) { flags.excessiveMotion = value }
    private var nearbyCaptureHintFlag: Boolean
        get() = flags.nearbyCaptureHint
        set(value) { flags.nearbyCaptureHint = value }

    /** Hints from the tracking failure; each stays up at least a moment after it is shown. */
    val insufficientLight = AutoResetFlag(::insufficientLightFlag, context.lifecycleScope, 2.seconds)
    val excessiveMotion = AutoResetFlag(::excessiveMotionFlag, context.lifecycleScope, 2.seconds)

    /** Shown while the user looks at an unaligned capture. */
    val nearbyCaptureHint = AutoResetFlag(::nearbyCaptureHintFlag, context.lifecycleScope, 2.seconds)

    /** Set to false at each capture; a minute without one sets it back to true. */
    val noImageCapturedFor1Minute = DebouncedSetter(flags::setNoImageCapturedFor1Minute, true, context.lifecycleScope, 1.minutes)

    /** Hints shown once for a few seconds. */
    val unalignedHint = DebouncedSetter(flags::setUnalignedHint, false, context.lifecycleScope, 5.seconds)
    val notReadyHint = DebouncedSetter(flags::setNotReadyHint, false, context.lifecycleScope, 5.seconds)
    val touchHint = DebouncedSetter(flags::setTouchHint, false, context.lifecycleScope, 5.seconds)

    /** The pending touch hint. */
    var touchHintJob: Job? = null

    /** Whether the initial capture hint was given. */
    var isEnabled: Boolean

    /**
     * The flags callback is added before the starting values below are written, so any change
     * those writes report already reaches updateGuidance.
     */
    init {
        flags.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) = updateGuidance()
        })
        // Each observe call pairs a set of scanState property ids with a hint task tagged 0 to 7;
        // ids such as 111 and 141 sit in several sets, so one property can be listed for more than
        // one task.
        val changeNotifier = ChangeNotifier()
        changeNotifier.observe(intArrayOf(20), guidanceCallback(0))
        changeNotifier.observe(intArrayOf(141), guidanceCallback(1))
        changeNotifier.observe(intArrayOf(111), guidanceCallback(2))
        changeNotifier.observe(intArrayOf(99), guidanceCallback(3))
        changeNotifier.observe(intArrayOf(111, 217), guidanceCallback(4))
        changeNotifier.observe(intArrayOf(111, 36, 141), guidanceCallback(5))
        changeNotifier.observe(intArrayOf(111, 70), guidanceCallback(6))
        changeNotifier.observe(intArrayOf(111, 94, 142, 141, 21, 22, 45), guidanceCallback(7))
        // Only from here on does the notifier see scanState changes; the observe calls above just
        // set it up.
        scanState.addOnPropertyChangedCallback(changeNotifier)
        // Treats construction like a capture, so the one-minute no-capture timer counts from when
        // the overlay is built.
        noImageCapturedFor1Minute.setValue(false)
        // The initial hint starts on only when the scan opens in capture mode, and isEnabled
        // copies that starting value.
        flags.initialCaptureHint = scanState.mode == RenderMode.Capture
        isEnabled = flags.initialCaptureHint
    }

    /**
     * Builds one ScanArHintTaskFunction for this overlay and tag and returns a lambda that invokes
     * it, the shape observe takes; each registration gets its own instance.
     */
    private fun guidanceCallback(tag: Int): () -> Unit {
        val callback = ScanArHintTaskFunction(this, tag)
        return { callback.invoke() }
    }

    /**
     * Recomputes from the current flags and scanState on each call instead of tracking what
     * changed, so repeated calls give the same result; the when yields a severity and text pair
     * for the current render mode.
     */
    fun updateGuidance() {
        val mode = scanState.mode
        var message = ""
        val pair: Pair<GuidanceSeverity, CharSequence> = when (mode) {
            RenderMode.Capture -> {
                // Clamped at zero so a photo count past the limit never gives a negative number:
                // with photoLimit 100 and photoCount 120, remaining is 0.
                val remaining = Math.max(0, scanState.photoLimit - scanState.photoCount)
                // The branches below form the capture priority: poor light, then paused tracking,
                // then the no-capture hint, then the initial hint, and only after those the
                // motion, unaligned and limit hints.
                if (flags.insufficientLight) {
                    Pair(
                        GuidanceSeverity.Important,
                        f0_2.a(
                            context,
                            R.string.scan_guidance_captureLighting_title,
                            R.string.scan_guidance_captureLighting_message
                        )
                    )
                } else if (scanState.arTrackingState == TrackingState.PAUSED) {
                    Pair(
                        GuidanceSeverity.Important,
                        f0_2.a(
                            context,
                            R.string.scan_guidance_recoveringLocation_title,
                            R.string.scan_guidance_recoveringLocation_message
                        )
                    )
                } else if (flags.noImageCapturedFor1Minute && scanState.photoCount < 20) {
                    // This branch applies only while fewer than 20 photos exist, and the same 20
                    // is passed into the message; at 20 or more photos a minute without capture
                    // falls through to the later branches.
                    val text = context.getText(R.string.scan_guidance_noCaptureFor1Minute_title)
                    val string = context.getString(R.string.scan_guidance_noCaptureFor1Minute_message, 20)
                    Pair(GuidanceSeverity.Default, f0_2.b(text, string))
                } else if (flags.initialCaptureHint) {
                    // Auto-capture counts as on both for the ActiveState object and for any
                    // RunningState instance, and either one selects the auto-capture wording.
                    val hint = if (scanState.autoCapture == ActiveState || scanState.autoCapture is RunningState) {
                        context.getString(R.string.scan_guidance_captureInitialHint_autoCapture)
                    } else {
                        context.getString(R.string.scan_guidance_captureInitialHint)
                    }
                    Pair(GuidanceSeverity.Default, hint)
                } else if (remaining !in 50 downTo 48 && remaining !in 25 downTo 23) {
                    // Reached only when remaining is outside 48 to 50 and 23 to 25; inside those
                    // windows the limit warning below wins even over excessive motion.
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
                        // With no motion, unaligned or nearby hint, the message is empty at
                        // Default severity.
                        Pair(GuidanceSeverity.Default, "")
                    } else {
                        // An unaligned hint and a nearby-capture hint share this one Important
                        // message.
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
                    // Here remaining is in 48 to 50 or 23 to 25: with photoLimit 200 and
                    // photoCount 151 the warning is formatted with 49.
                    Pair(
                        GuidanceSeverity.Default,
                        context.getString(R.string.scan_guidance_captureLimitWarning, remaining)
                    )
                }
            }

            RenderMode.Review -> {
                // Both offline connection kinds count, and being offline outranks the not-ready
                // and touch hints.
                val offline = scanState.connection == Connection.MobileDataOffline ||
                    scanState.connection == Connection.NoConnectionOffline
                // If none of the three applies, message stays empty and the review text is blank.
                if (offline) {
                    message = context.getString(R.string.scan_guidance_reviewOffline)
                } else if (flags.notReadyHint) {
                    message = context.getString(R.string.scan_guidance_reviewNotReady)
                } else if (flags.touchHint) {
                    message = context.getString(R.string.scan_guidance_reviewTouchHint)
                }
                // Review hints never raise the severity above Default.
                Pair(GuidanceSeverity.Default, message)
            }

            RenderMode.BoundingBox -> {
                // Only an invalid box produces text; a valid one clears the message.
                if (scanState.invalidBoundingBox) {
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
        scanState.guidanceMessage = text
        scanState.guidanceSeverity = severity
    }
}
