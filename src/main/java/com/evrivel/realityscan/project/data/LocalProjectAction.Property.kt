package com.evrivel.realityscan.project.data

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
