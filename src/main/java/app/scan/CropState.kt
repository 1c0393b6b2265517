/*
 * Wraps a bounding-box view as an overlay state whose equality, hash and text form depend only on
 * that view, so states built from equal views are interchangeable.
 */
package app.scan

import com.evrivel.realityscan.model.BoundingBox

internal class CropState(val view: BoundingBox.View) : OverlayState {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CropState) return false
        return view == other.view
    }

    override fun hashCode(): Int {
        return view.hashCode()
    }

    override fun toString(): String {
        return "Crop(view=$view)"
    }
}
