/*
 * Project action that carries a new bounding box, possibly null, and whether a user caused the
 * change.
 */
package com.evrivel.realityscan.project.data

import com.evrivel.realityscan.model.BoundingBox

data class ModelBoundingBoxChanged(
    val boundingBox: BoundingBox?,
    val userAction: Boolean
) : LocalProjectAction()
