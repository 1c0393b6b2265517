/*
 * Two shading modes in lowercase; the annotation silences the naming warning.
 */
package com.evrivel.realityscan.sketchfab

@Suppress("EnumEntryName")
internal enum class Shading {
    lit,
    shadeless,
}
