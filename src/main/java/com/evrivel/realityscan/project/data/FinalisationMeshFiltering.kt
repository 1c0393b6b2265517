/*
 * Two filtering choices for the finalised mesh; FinalisationParams defaults to Smooth.
 */
package com.evrivel.realityscan.project.data

enum class FinalisationMeshFiltering {
    Smooth,
    Detailed
}
