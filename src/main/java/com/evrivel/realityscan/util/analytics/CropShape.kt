/*
 * Crop shape, Box or Cylinder; the empty companion object allows extension members on the type.
 */
package com.evrivel.realityscan.util.analytics

enum class CropShape {
    Box,
    Cylinder,

    ;

    companion object
}
