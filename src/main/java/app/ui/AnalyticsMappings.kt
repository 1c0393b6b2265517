/*
 * Converts project creators, bounding-box views and camera lock states into analytics parameter
 * values, and hooks panel collapse changes up to analytics listeners. Each mapping is a when
 * expression, which must cover every case, so a new case in a source type needs a matching branch
 * here.
 */
package app.ui

import app.ui2.PanelSwitcher
import com.evrivel.realityscan.model.BoundingBox
import com.evrivel.realityscan.project.data.ProjectCreator
import com.evrivel.realityscan.util.analytics.AParam
import com.evrivel.realityscan.util.analytics.CameraControlMode

fun ProjectCreator.toScanningMode() = when (this) {
    ProjectCreator.ArMode -> AParam.ScanningMode.AR
    ProjectCreator.ProMode -> AParam.ScanningMode.Pro
}

fun BoundingBox.View.toViewAction() = when (this) {
    BoundingBox.View.Front -> AParam.ViewAction.Front
    BoundingBox.View.Back -> AParam.ViewAction.Back
    BoundingBox.View.Top -> AParam.ViewAction.Top
    BoundingBox.View.Bottom -> AParam.ViewAction.Bottom
    BoundingBox.View.Left -> AParam.ViewAction.Left
    BoundingBox.View.Right -> AParam.ViewAction.Right
}

/**
 * Attaches expansion listeners to the panels, one per screen name.
 */
fun PanelSwitcher.bindExpansionListeners(vararg screenNames: AParam.ScreenName)
{
    // Screen names pair with panels by position: the first name goes to panels[0]. More names than
    // panels fails on the index, and panels past the last name are left unchanged.
    for ((index, screenName) in screenNames.withIndex()) {
        panels[index].onCollapsedChanged =
            SectionExpansionListener(this, index, screenName)
    }
}

/** The analytics mode of a camera control's lock state: null automatic, true locked, false manual. */
fun CameraControlMode.Companion.fromLocked(locked: Boolean?) = when (locked) {
    null -> CameraControlMode.Auto
    true -> CameraControlMode.Locked
    false -> CameraControlMode.Manual
}
