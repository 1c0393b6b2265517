/*
 * Model record with uid, uri and an optional viewer URL defaulting to null.
 */
package com.evrivel.realityscan.sketchfab

internal data class SketchfabModel(
    val uid: String,
    val uri: String,
    val viewerUrl: String? = null,
)
