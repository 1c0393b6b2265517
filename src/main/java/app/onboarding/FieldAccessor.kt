/*
 * Reads and writes one property on the receiver e held by the superclass, with kind choosing which
 * of eighteen properties across settings, project, renderer, label and tracking-hint objects. get
 * and k use the same kind-to-property table, so get returns what k last stored, in clamped form
 * where k clamps. Kinds 0 through 16 each name one property, and any other kind, negative ones
 * included, falls to NoImageCaptureSettings. The receiver passed at construction must have the
 * type that kind expects, or both methods throw ClassCastException.
 */
package app.onboarding

import app.arcamera.TrackingHintState
import app.camera5.NoImageCaptureSettings
import app.labels.LabelHolder
import app.project.ui.ProjectDetailViewModel
import app.project.ui.ProjectGridState
import app.project.ui.ProjectListState
import app.render.BoundingBoxRenderer
import app.render.CaptureOverlay
import app.render.GridRenderer
import app.render.PointCloudRenderer

// Mutable property reference shared by several receivers; kind selects the property.
class FieldAccessor(
    arity: Int,
    val kind: Int,
    owner: Class<*>,
    receiver: Any?,
    name: String,
    signature: String,
) : ie.q_2(receiver, owner, name, signature, arity) {
    override fun get(): Any? = when (kind) {
        0 -> (e as SettingsState).advancedSettingsVisible
        1 -> (e as ProjectGridState).selecting
        2 -> (e as ProjectDetailViewModel).showBoundingBox
        3 -> (e as ProjectDetailViewModel).meshTools
        4 -> (e as app.project.ui.ProjectListState).selecting
        5 -> (e as BoundingBoxRenderer).scale
        6 -> (e as CaptureOverlay).alphaScale
        7 -> (e as GridRenderer).lineAlpha
        8 -> (e as PointCloudRenderer).pointSize
        9 -> (e as LabelHolder).label
        10 -> (e as TrackingHintState).excessiveMotion
        11 -> (e as TrackingHintState).insufficientLight
        12 -> (e as TrackingHintState).nearbyCaptureHint
        13 -> (e as TrackingHintState).noImageCapturedFor1Minute
        14 -> (e as TrackingHintState).notReadyHint
        15 -> (e as TrackingHintState).touchHint
        16 -> (e as TrackingHintState).unalignedHint
        else -> (e as NoImageCaptureSettings).noImageCapturedState
    }
    /**
     * Boolean kinds need a Boolean and kind 9 needs a String; a null or wrongly typed value makes
     * the cast throw before anything is assigned.
     */
    override fun k(value: Any?) = when (kind) {
        0 -> { (e as SettingsState).advancedSettingsVisible = value as Boolean; Unit }
        1 -> { (e as ProjectGridState).selecting = value as Boolean; Unit }
        2 -> { (e as ProjectDetailViewModel).showBoundingBox = value as Boolean; Unit }
        3 -> { (e as ProjectDetailViewModel).meshTools = value as Boolean; Unit }
        4 -> { (e as app.project.ui.ProjectListState).selecting = value as Boolean; Unit }
        // Kinds 5 to 8 accept any Number, such as an Int or a Double, and store it as a Float;
        // kind 5 is stored without clamping.
        5 -> { (e as BoundingBoxRenderer).scale = (value as Number).toFloat(); Unit }
        // Clamped to 0..1, so 1.5 is stored as 1.0 and -0.2 as 0.0; kinds 7 and 8 do the same.
        6 -> { (e as CaptureOverlay).alphaScale = maxOf(0.0f, minOf(1.0f, (value as Number).toFloat())); Unit }
        7 -> { (e as GridRenderer).lineAlpha = maxOf(0.0f, minOf(1.0f, (value as Number).toFloat())); Unit }
        8 -> { (e as PointCloudRenderer).pointSize = maxOf(0.0f, minOf(1.0f, (value as Number).toFloat())); Unit }
        9 -> { (e as LabelHolder).label = value as String; Unit }
        10 -> { (e as TrackingHintState).excessiveMotion = value as Boolean; Unit }
        11 -> { (e as TrackingHintState).insufficientLight = value as Boolean; Unit }
        12 -> { (e as TrackingHintState).nearbyCaptureHint = value as Boolean; Unit }
        13 -> { (e as TrackingHintState).noImageCapturedFor1Minute = value as Boolean; Unit }
        14 -> { (e as TrackingHintState).notReadyHint = value as Boolean; Unit }
        15 -> { (e as TrackingHintState).touchHint = value as Boolean; Unit }
        16 -> { (e as TrackingHintState).unalignedHint = value as Boolean; Unit }
        else -> { (e as NoImageCaptureSettings).noImageCapturedState = value as Boolean; Unit }
    }
}
