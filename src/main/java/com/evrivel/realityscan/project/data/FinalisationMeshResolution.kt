/*
 * Two resolution levels for the finalised mesh; FinalisationParams defaults to High.
 */
package com.evrivel.realityscan.project.data

enum class FinalisationMeshResolution {
    Normal,
    High
}
