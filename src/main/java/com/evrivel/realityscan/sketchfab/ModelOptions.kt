/*
 * Model options holding one nullable shading mode.
 */
package com.evrivel.realityscan.sketchfab

internal data class ModelOptions(
    val shading: Shading?,
)
