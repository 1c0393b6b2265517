/*
 * Three render modes; the empty companion allows extensions on RenderMode.Companion.
 */
package com.evrivel.realityscan.scan

enum class RenderMode {
    Capture,
    Review,
    BoundingBox;

    companion object
}
