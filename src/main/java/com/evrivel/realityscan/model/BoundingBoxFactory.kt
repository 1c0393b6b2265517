package com.evrivel.realityscan.model

import geometry.EulerAngles
import geometry.Vector
import app.collect.vector3

import kotlin.Pair

/**
 * Factory functions to create bounding boxes.
 */
open class BoundingBoxFactory
{
    /**
     * Creates a box-shaped bounding box from minimum and maximum positions.
     *
     * @param minMax minimum and maximum coordinates of the box.
     */
    fun fromMinMax(minMax: Pair<Vector, Vector>): BoundingBox
    {
        // calculate size
        val size = vector3(0f, 0f, 0f).also { size ->
            size.setBetween(minMax.first, minMax.second)
        }
        // calculate center by adding half of size to min value
        val center = minMax.first.combine(
            size,
            { min, extent -> min + extent / 2f }, vector3(0f, 0f, 0f)
        )
        // With min (0,0,0) and size (2,4,6), center = min + size / 2 = (1,2,3). The result is
        // always an unrotated Box.
        return BoundingBox(
            BoundingBox.Shape.Box,
            center,
            size,
            EulerAngles.ZERO
        )
    }
}
