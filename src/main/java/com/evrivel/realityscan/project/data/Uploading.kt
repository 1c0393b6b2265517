/*
 * Local project state for an upload, with optional progress and a paused flag.
 */
package com.evrivel.realityscan.project.data

data class Uploading(val progress: Float?, val paused: Boolean) : ProjectState.Local
