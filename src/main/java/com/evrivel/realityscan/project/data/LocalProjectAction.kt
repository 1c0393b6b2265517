package com.evrivel.realityscan.project.data

import app.camera4.Camera2
import app.camera4.PointCloud
import mesh.ModelFileSource

/**
 * What a [LocalProject] tells its listeners about. [ProjectDataSource] is the same event type under
 * the name the scan screens use.
 */
sealed class LocalProjectAction : ProjectDataSource() {
    /**
     * Reordering or renaming entries changes their ordinal and name values.
     */
    enum class Property {
        ID,
        Created,
        Name,
        Description,
        Synced,
        State,
        Categories,
        Tags,
        Private,
        ExportLink,
        SizeBytes,
        LastCropTimestamp,
        LastSketchfabPublishTimestamp,
        ModelOutdated,
    }
}

/** The model file was imported or removed; model is null when the project has none. */
data class ModelChanged(val model: ModelFileSource?) : LocalProjectAction()

/** The cameras from sfm.txt were replaced. */
data class CameraMapEvent(val cameras: Map<String, Camera2>?) : LocalProjectAction()

/** The point cloud was replaced or dropped (null). */
data class PointCloudUpdate(val pointCloud: PointCloud?) : LocalProjectAction()
