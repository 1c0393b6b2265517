/*
 * Mesh resolution choice, Normal or High, with ordinals 0 and 1.
 */
package com.evrivel.realityscan.util.analytics

enum class MeshResolution {
    Normal,
    High,
}
