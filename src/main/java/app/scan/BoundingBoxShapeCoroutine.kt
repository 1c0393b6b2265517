/*
 * Copies the current bounding-box shape from scan state into the renderer.
 */
package app.scan

fun ScanBaseActivity.updateBoundingBoxShape() {
    rendering.boundingBoxRenderer.shape = scanState.boundingBoxState.bbShape
}
