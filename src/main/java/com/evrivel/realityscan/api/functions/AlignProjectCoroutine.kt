/*
 * Queues one batch of commands on the CPU target that imports capture images and masks, aligns
 * them, exports the alignment and reports, then suspends until that task finishes. A failure to
 * start the batch is reported to the client as a failed Aligning result instead of being thrown,
 * while errors from waiting propagate to the caller.
 */
package com.evrivel.realityscan.api.functions

import com.evrivel.realityscan.api.ApiAction
import com.evrivel.realityscan.api.RcCommand
import kotlinx.coroutines.ensureActive
import app.capture2.ActionResult
import app.capture2.CaptureFiles
import kotlin.coroutines.coroutineContext

internal suspend fun alignProject(
    api: ProjectApiClient,
    assets: Collection<CaptureFiles>,
    highQuality: Boolean,
    noRescale: Boolean,
    autoBox: Boolean
) {
    // The array keeps null entries for disabled options; with two assets, one mask and all flags
    // false it holds thirteen entries, two of them null.
    val taskId = try {
        api.runRc(
            RcTarget.RCAPP_CPU,
            arrayOf(
                *assets.map { RcCommand(RcCommand.Cmd.add, arrayOf("data\\${it.image.name}")) }.toTypedArray(),
                *assets.mapNotNull { it.mask }.map { RcCommand(RcCommand.Cmd.add, arrayOf("data\\${it.name}")) }.toTypedArray(),
                RcCommand(
                    RcCommand.Cmd.set,
                    arrayOf("\"sfmFeatureDetectionQuality=${if (highQuality) "High" else "Normal"}\"")
                ),
                RcCommand(RcCommand.Cmd.align, weight = 100.0f),
                RcCommand(RcCommand.Cmd.selectMaximalComponent),
                if (!noRescale) RcCommand(RcCommand.Cmd.realityScanRescaleScene) else null,
                if (!noRescale) RcCommand(RcCommand.Cmd.setCamerasGravityDirection) else null,
                RcCommand(RcCommand.Cmd.exportSelectedComponentFile, arrayOf("outputs\\align.rcalign")),

                RcCommand(RcCommand.Cmd.exportReport, arrayOf("outputs\\pcd.bin", "outputs\\pcdbin-v1.tpl")),

                RcCommand(RcCommand.Cmd.exportReport, arrayOf("outputs\\sfm.txt", "outputs\\sfm-v2.tpl")),
                if (autoBox) RcCommand(RcCommand.Cmd.realityScanCropBox) else null,
                if (autoBox) RcCommand(RcCommand.Cmd.exportReconstructionRegion, arrayOf("outputs\\autoBox.rcbox")) else null
            )
        ) ?: throw UcsApiHelper.createException("UcsProjectApi", "API", "Missing task id for align command")
    } catch (ex: Exception) {
        api.notifyResult(
            ActionResult(
                action = ApiAction.Aligning,
                success = false,
                exception = ex
            )
        )
        // Catching Exception also catches cancellation, so this rethrows it once the failure has
        // been reported; otherwise the function returns without waiting.
        coroutineContext.ensureActive()
        return
    }
    api.waitForTask(taskId)
}
