/*
 * Mesh filtering choice, Smooth or Detailed, with ordinals 0 and 1.
 */
package com.evrivel.realityscan.util.analytics

enum class MeshFiltering {
    Smooth,
    Detailed,
}
