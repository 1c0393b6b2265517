/*
 * Edit mode that carries a BoundingBox.View, compared by value.
 */
package app.project.ui

import com.evrivel.realityscan.model.BoundingBox

data class Crop(val view: BoundingBox.View) : EditMode
