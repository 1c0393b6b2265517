/*
 * Camera control values like CameraControlMode, but without a Manual option.
 */
package com.evrivel.realityscan.util.analytics

enum class CameraControlModeNoManual {
    Auto,
    Locked,
}
