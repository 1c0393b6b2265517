/*
 * Three camera control values; the empty companion object allows extension members on the type.
 */
package com.evrivel.realityscan.util.analytics

enum class CameraControlMode {
    Auto,
    Manual,
    Locked,

    ;

    companion object
}
