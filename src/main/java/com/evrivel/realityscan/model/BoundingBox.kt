package com.evrivel.realityscan.model

import geometry.EulerAngles
import geometry.Vector
import app.collect.vector3

/**
 * The bounding box represented as center, size and rotation.
 */
data class BoundingBox(
    /**
     * The shape of the object boundaries.
     */
    val shape: Shape,
    /**
     * The center position of the box.
     */
    val center: Vector,
    /**
     * The full width, height and depth of the box (depends on shape).
     */
    val size: Vector,
    /**
     * The rotation angles of the box.
     */
    val rotation: EulerAngles,
)
{
    /**
     * Views aligned to look to the box faces.
     */
    enum class View(
        lookX: Float, lookY: Float, lookZ: Float,
        upY: Float, upZ: Float
    )
    {
        /** Front view */
        Front(0f, 0f, -1f, 1f, 0f),

        /** Back view */
        Back(0f, 0f, 1f, 1f, 0f),

        /** View from the top */
        Top(0f, -1f, 0f, 0f, -1f),

        /** View from the bottom */
        Bottom(0f, 1f, 0f, 0f, 1f),

        /** Left view */
        Left(1f, 0f, 0f, 1f, 0f),

        /** Right view */
        Right(-1f, 0f, 0f, 1f, 0f)
        /**
         * In every entry the up vector is perpendicular to the look vector; nothing checks this,
         * so new entries must keep it.
         */
        ;

        /**
         * The direction this view looks towards.
         */
        val lookVector = vector3(lookX, lookY, lookZ)

        /**
         * The up direction of this view (it has no x component).
         */
        val upVector = vector3(0f, upY, upZ)

        /**
         * Retrieves the next view when turning horizontally around the object.
         */
        fun turnHorizontally(left: Boolean): View = when (this)
        {
            // Four left turns from Front cycle Front, Left, Back, Right and return to Front; Top
            // and Bottom rejoin that ring at a side view.
            Front, Top, Bottom -> if (left) Left else Right
            Back -> if (left) Right else Left
            Left -> if (left) Back else Front
            Right -> if (left) Front else Back
        }

        /**
         * Retrieves the next view when turning vertically around the object.
         */
        fun turnVertically(bottom: Boolean): View = when (this)
        {
            Front, Back, Left, Right -> if (bottom) Top else Bottom
            // From Top or Bottom a vertical turn always lands on Front or Back, never on Left or
            // Right.
            Top -> if (bottom) Back else Front
            Bottom -> if (bottom) Front else Back
        }
    }

    /**
     * Holds factory functions to create bounding boxes.
     */
    companion object: BoundingBoxFactory()

    /**
     * The shape of the boundaries.
     */
    enum class Shape
    {
        Box,
        Cylinder,
    }
}
