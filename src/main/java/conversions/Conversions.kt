package conversions

import app.capture2.ActionResult
import com.evrivel.realityscan.api.ApiAction
import com.evrivel.realityscan.api.UpgradeRequiredException
import com.evrivel.realityscan.project.data.ProjectCreator
import com.evrivel.realityscan.util.analytics.AParam

/** The scanning mode analytics report for a project's creator. */
fun analyticsCaptureMode(creator: ProjectCreator): AParam.ScanningMode = when (creator) {
    ProjectCreator.ArMode -> AParam.ScanningMode.AR
    ProjectCreator.ProMode -> AParam.ScanningMode.Pro
}

/**
 * A failure that no retry in this session mends: an RC instance that went away, or an app too old
 * for the service.
 */
fun isFatalError(event: ActionResult): Boolean =
    !event.success && (event.action == ApiAction.RcInstanceReady && event.exception != null ||
        event.exception is UpgradeRequiredException)
