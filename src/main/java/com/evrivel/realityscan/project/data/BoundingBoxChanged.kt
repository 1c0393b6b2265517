/*
 * Project action carrying a nullable bounding box and two boolean flags.
 */
package com.evrivel.realityscan.project.data

import com.evrivel.realityscan.model.BoundingBox

data class BoundingBoxChanged(
    val boundingBox: BoundingBox?,
    val manual: Boolean,
    val userAction: Boolean,
) : LocalProjectAction()
