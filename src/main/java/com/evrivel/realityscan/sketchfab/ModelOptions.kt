package com.evrivel.realityscan.sketchfab

/**
 * Shading is nullable, so the option can be left unset.
 */
private data class ModelOptions(
    val shading: Shading?,
)
