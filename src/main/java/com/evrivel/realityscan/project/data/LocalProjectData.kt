package com.evrivel.realityscan.project.data

import com.evrivel.realityscan.model.Category
import java.util.Date

/**
 * LocalProjectData type
 *
 * A data class that represents a local project
 */

internal data class LocalProjectData (
    var id: String,
    var created: Date,
    var userId: String? = null,
    var name: String? = null,
    var description: String? = null,
    var creator: ProjectCreator? = null,
    var processBuild: Int? = null,
    var shareBuild: Int? = null,
    var localState: ProjectState.Local? = null,
    var remoteState: ProjectState.Remote = ActiveState,
    var synced: Boolean = false,
    val state: ProjectState? = null,
    var `private`: Boolean? = null,
    var categories: List<Category>? = null,
    var tags: List<String>? = null,
    var exportLink: String? = null,
    val captures: MutableMap<String, LocalProjectDataCapture> = mutableMapOf(),
    var lastCropTimestamp: Date? = null,
    var lastSketchfabPublishTimestamp: Date? = null,
    var finalisationParams: FinalisationParams? = null,
    var modelOutdated: Boolean? = false,
)
