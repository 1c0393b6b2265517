/*
 * Record of a Sketchfab export, with its uid, link and creation time.
 */
package com.evrivel.realityscan.api.functions

import java.util.Date

internal data class SketchfabExport(
    val uid: String,
    val sketchfabLink: String,
    val created: Date,
)
