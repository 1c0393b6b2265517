/*
 * Keeps the editable state of one bounding box (shape, center, size, rotation) and turns it into a
 * model matrix that maps a unit box spanning -1..1 on each axis into world space. setBoundingBox
 * loads a box, rebuilds the rotation matrix and calls updateTransform. After that, getCorner reads
 * transformed corners and toBoundingBox hands the state back as a new BoundingBox. The init block
 * creates meshes for an outline, a circle, a handle point and a full quad with their shaders, and
 * close releases them. All matrices and per-box vectors live in one 96-float array.
 */
package app.render

import android.opengl.Matrix
import androidx.core.content.ContextCompat
import app.collect.vector3
import com.evrivel.realityscan.R
import com.evrivel.realityscan.glutil.IndexBuffer
import com.evrivel.realityscan.glutil.Mesh
import com.evrivel.realityscan.glutil.RenderContext
import com.evrivel.realityscan.glutil.Shader
import com.evrivel.realityscan.glutil.Shader2
import com.evrivel.realityscan.model.BoundingBox
import com.google.android.gms.internal.mlkit_vision_face_bundled.h1_2
import geometry.EulerAngles
import geometry.FloatMatrix
import geometry.Vector
import java.io.Closeable
import kotlin.math.cos
import kotlin.math.sin

/**
 * Draws a bounding box in 3D space.
 */
class BoundingBoxRenderer(render: RenderContext) : Closeable {
    companion object {
        /**
         * Unit box corners: the z = +1 face first as 0..3, then the z = -1 face as 4..7 in the
         * same x/y order. getCorner and FACE_INDICES index into this order.
         */
        val CORNERS = arrayOf(
                vector3(-1f, 1f, 1f),
                vector3(-1f, -1f, 1f),
                vector3(1f, -1f, 1f),
                vector3(1f, 1f, 1f),
                vector3(-1f, 1f, -1f),
                vector3(-1f, -1f, -1f),
                vector3(1f, -1f, -1f),
                vector3(1f, 1f, -1f))

        /**
         * Each view maps to four CORNERS indices that walk one face as a loop. Front uses the z =
         * +1 corners 0,1,2,3 and Back walks the z = -1 face in reverse. Top uses the y = +1
         * corners, Bottom y = -1, Left x = -1 and Right x = +1.
         */
        val FACE_INDICES = BoundingBox.View.entries.associateWith {
            when (it) {
                BoundingBox.View.Front -> intArrayOf(0, 1, 2, 3)
                BoundingBox.View.Back -> intArrayOf(7, 6, 5, 4)
                BoundingBox.View.Top -> intArrayOf(4, 0, 3, 7)
                BoundingBox.View.Bottom -> intArrayOf(1, 5, 6, 2)
                BoundingBox.View.Left -> intArrayOf(4, 5, 1, 0)
                BoundingBox.View.Right -> intArrayOf(3, 2, 6, 7)
            }
        }
    }

    /**
     * Mesh and buffer for rendering a square outline with lines.
     */
    val outlineBuffer: IndexBuffer
    /**
     * Draws the four-point square as a closed LINE_LOOP without an index buffer.
     */
    val boxMesh: Mesh

    /**
     * Mesh and buffer for rendering a circle outline with lines.
     */
    val circleVertices: IndexBuffer
    /**
     * Closed loop over the 200 circle vertices; the radius is 1, so the circle fits the -1..1 unit
     * box.
     */
    val ellipseMesh: Mesh

    /**
     * Mesh and buffer for rendering the center of the box as a dot.
     */
    val centerVertices: IndexBuffer
    /**
     * A single vertex at the origin drawn as POINTS; its on-screen size comes from the handle
     * shaders' u_PointSize.
     */
    val handleMesh: Mesh

    /**
     * Mesh and buffer for rendering a full quad.
     */
    val quadVertices: IndexBuffer
    /**
     * Four two-component vertices drawn as a TRIANGLE_STRIP.
     */
    val quadMesh: Mesh

    /**
     * Shader for rendering the sides of the box.
     */
    val boxShader: Shader2

    /**
     * Shaders for rendering the handles of the box as points.
     */
    val cornerHandleShader: Shader2
    val edgeHandleShader: Shader2

    /**
     * Shader for rendering the cut area.
     */
    val overlayShader: Shader2

    /**
     * Transformation built from center, rotation and size of the box.
     */
    val modelMatrix: FloatMatrix

    /**
     * Holds only the rotation: setBoundingBox resets it to identity and applies rotation to it,
     * and updateTransform multiplies it into the model matrix.
     */
    val viewMatrix: FloatMatrix

    /**
     * Occupies floats 32..47 of the shared array.
     */
    val projectionMatrix: FloatMatrix

    /**
     * Copies of CORNERS stored in floats 48..79, four floats per corner. For example, corner 7
     * sits at 76..79.
     */
    val cornerVectors: Array<Vector>

    /**
     * Floats 80..95 hold cornerOffset, sizeOffset, center and size, four floats each.
     */
    val cornerOffset: Vector
    val sizeOffset: Vector
    val center: Vector
    val size: Vector

    var shape: BoundingBox.Shape
    /**
     * Stored as the very object passed to setBoundingBox, and returned by reference from
     * toBoundingBox.
     */
    var rotation: EulerAngles
    /** Opacity of the box, its handles and the cut overlay. */
    var alpha: Float

    var view: BoundingBox.View

    /** Handle positions in box space: the four face corners, then the midpoints of the face edges. */
    val handlePositions = Array(8) { vector3(0f, 0f, 0f) }

    /** Scratch matrix for the handle transforms. */
    val scratchMatrix = FloatMatrix()

    init {
        h1_2.a(floatArrayOf(
                -1f, +1f, 0f,
                -1f, -1f, 0f,
                +1f, -1f, 0f,
                +1f, +1f, 0f)).also {
            outlineBuffer = IndexBuffer(3, it)
            boxMesh = Mesh(Mesh.PrimitiveMode.LINE_LOOP, arrayOf(outlineBuffer), null)
        }

        // Create circle vertices in the XZ plane.
        val numSegments = 200
        // Point i sits at angle 2π·i/200 as (sin, 0, cos), so i = 0 gives (0, 0, 1) and i = 50
        // gives (1, 0, 0). LINE_LOOP closes the last segment back to i = 0, so the first point is
        // not repeated.
        val circleVerts = List(numSegments) {
            val angle = 2 * Math.PI * it / numSegments
            sin(angle) to cos(angle)
        }.flatMap { listOf(it.first.toFloat(), 0f, it.second.toFloat()) }.toFloatArray()

        circleVertices = IndexBuffer(3, h1_2.a(circleVerts))
        ellipseMesh = Mesh(Mesh.PrimitiveMode.LINE_LOOP, arrayOf(circleVertices), null)

        IndexBuffer(3, h1_2.a(floatArrayOf(0f, 0f, 0f))).also {
            centerVertices = it
            handleMesh = Mesh(Mesh.PrimitiveMode.POINTS, arrayOf(centerVertices), null)
        }

        // The strip order (-1,-1), (1,-1), (-1,1), (1,1) yields triangles 0-1-2 and 1-2-3, which
        // together cover the whole square.
        h1_2.a(floatArrayOf(
                -1f, -1f,
                +1f, -1f,
                -1f, +1f,
                +1f, +1f)).also {
            quadVertices = IndexBuffer(2, it)
            quadMesh = Mesh(Mesh.PrimitiveMode.TRIANGLE_STRIP, arrayOf(quadVertices), null)
        }

        // Depth testing is off, so the box is drawn over the scene whatever its depth, and color
        // blends by source alpha.
        boxShader = Shader2.createProgramSource(render, "shaders/bbox_side.vert", "shaders/bbox_side.frag", null).apply {
            depthTest = false
            setBlendFunc(
                    Shader.BlendFactor.SRC_ALPHA,
                    Shader.BlendFactor.ONE_MINUS_SRC_ALPHA,
                    Shader.BlendFactor.ONE,
                    Shader.BlendFactor.ONE_MINUS_SRC_ALPHA)
        }

        cornerHandleShader = Shader2.createProgramSource(render, "shaders/bbox_handle.vert",
                "shaders/point.frag", mapOf("ANTIALIAS" to "1", "ANTIALIAS_OFFSET" to "0.02"))
                .apply {
                    depthTest = false
                    setBlendFunc(
                            Shader.BlendFactor.SRC_ALPHA,
                            Shader.BlendFactor.ONE_MINUS_SRC_ALPHA,
                            Shader.BlendFactor.ONE,
                            Shader.BlendFactor.ONE_MINUS_SRC_ALPHA)
                }

        edgeHandleShader = Shader2.createProgramSource(render, "shaders/bbox_handle.vert",
                "shaders/bbox_handle_side.frag", mapOf("ANTIALIAS" to "1", "ANTIALIAS_OFFSET" to "0.01"))
                .apply {
                    depthTest = false
                    setBlendFunc(
                            Shader.BlendFactor.SRC_ALPHA,
                            Shader.BlendFactor.ONE_MINUS_SRC_ALPHA,
                            Shader.BlendFactor.ONE,
                            Shader.BlendFactor.ONE_MINUS_SRC_ALPHA)
                }

        overlayShader = Shader2.createProgramSource(render, "shaders/bbox_cut.vert", "shaders/bbox_cut.frag", null)
                .apply {
                    depthTest = false
                    // Unlike the other three shaders, this one takes DST_ALPHA instead of ONE as
                    // the third blend factor.
                    setBlendFunc(
                            Shader.BlendFactor.SRC_ALPHA,
                            Shader.BlendFactor.ONE_MINUS_SRC_ALPHA,
                            Shader.BlendFactor.DST_ALPHA,
                            Shader.BlendFactor.ONE_MINUS_SRC_ALPHA)
                }

        rotation = EulerAngles(0f, 0f, 0f)
        shape = BoundingBox.Shape.Box
        alpha = 1f

        render.context.apply {
            // Sizes scale with display density. At a density of 2.0, lines are 2 pixels wide,
            // corner handles 44 pixels and edge handles 64 pixels.
            val pixelDensity = resources.displayMetrics.density
            val edgeColor = h1_2.c(ContextCompat.getColor(this, R.color.bounding_box_edge))
            val handleColor = h1_2.c(ContextCompat.getColor(this, R.color.bounding_box_handle))
            val cutColor = h1_2.c(ContextCompat.getColor(this, R.color.bounding_box_cut))
            boxShader.setVec4("u_Color", edgeColor)
            boxShader.lineWidth = pixelDensity * 1f

            cornerHandleShader.setVec4("u_Color", handleColor)
            cornerHandleShader.setFloat(pixelDensity * 22f, "u_PointSize")

            edgeHandleShader.setVec4("u_Color", handleColor)
            edgeHandleShader.setFloat(pixelDensity * 32f, "u_PointSize")
            overlayShader.setVec4("u_Color", cutColor)
        }

        // All matrices and vectors share one backing array.
        val floatBuffer = FloatArray(96)
        // Offsets in the shared array: model 0..15, view 16..31, projection 32..47. Model and view
        // start as identity.
        modelMatrix = FloatMatrix(floatBuffer, 0).apply { setIdentity() }
        viewMatrix = FloatMatrix(floatBuffer, 16).apply { setIdentity() }
        projectionMatrix = FloatMatrix(floatBuffer, 32)

        cornerVectors = Array(8) { idx ->
            Vector(floatBuffer, idx * 4 + 48).also(CORNERS[idx]::copyTo)
        }

        cornerOffset = Vector(floatBuffer, 80)
        sizeOffset = Vector(floatBuffer, 84)
        // Center gets w = 1, while size keeps the w of 0 it has from the freshly allocated array.
        center = Vector(floatBuffer, 88).apply { w = 1f }
        size = Vector(floatBuffer, 92)

        view = BoundingBox.View.Front
    }

    /**
     * Returns null while size is zero. Otherwise it copies center and size into a new 8-float
     * array, so the returned vectors are not backed by this renderer's shared array; rotation is
     * passed as the same object.
     */
    fun toBoundingBox(): BoundingBox? =
            if (!size.isZero)
                with(FloatArray(8)) {
                    val boxCenter = Vector(this, 0).also(this@BoundingBoxRenderer.center::copyTo)
                    val boxSize = Vector(this, 4).also(this@BoundingBoxRenderer.size::copyTo)
                    BoundingBox(shape, boxCenter, boxSize, rotation)
                }
            else
                null

    /**
     * Call when closing the renderer to be sure that all referenced GLES objects are released.
     */
    override fun close() {
        outlineBuffer.close()
        boxMesh.close()

        circleVertices.close()
        ellipseMesh.close()

        centerVertices.close()
        handleMesh.close()

        boxShader.close()

        cornerHandleShader.close()
        edgeHandleShader.close()

        quadVertices.close()
        quadMesh.close()

        overlayShader.close()
    }

    /**
     * Writes modelMatrix × corner i into result, with i in 0..7 following CORNERS. It reflects the
     * last updateTransform, so call that after changing center, size or the rotation matrix.
     */
    fun getCorner(result: Vector, i: Int) {
        val corner = cornerVectors[i]
        modelMatrix.multiplyVector(corner, result)
    }

    /**
     * Builds model = (identity after translate(center)) × viewMatrix × scale(size / 2) in
     * android.opengl.Matrix conventions, so a unit vertex is scaled first, then rotated, then
     * placed. For example, size (2, 4, 6) scales by (1, 2, 3), so unit corner (1, 1, 1) becomes
     * the rotated (1, 2, 3) offset by center.
     */
    fun updateTransform() {
        modelMatrix.setIdentity()

        modelMatrix.translate(center)
        // multiplyMM must not write into one of its own operands, so the product goes to
        // scratchMatrix and is then copied back as 16 floats.
        Matrix.multiplyMM(
                scratchMatrix.data, scratchMatrix.offset,
                modelMatrix.data, modelMatrix.offset,
                viewMatrix.data, viewMatrix.offset)
        System.arraycopy(scratchMatrix.data, scratchMatrix.offset, modelMatrix.data, modelMatrix.offset, 16)

        // The unit box spans -1..1, so scale by half the size.
        Matrix.scaleM(
                modelMatrix.data, modelMatrix.offset,
                size.x / 2f,
                size.y / 2f,
                size.z / 2f)
    }

    /**
     * A null box resets the state to a Box shape with zero center, zero size and zero rotation
     * angles. The rotation matrix is rebuilt from identity before updateTransform reads it.
     */
    fun setBoundingBox(box: BoundingBox?) {
        shape = box?.shape ?: BoundingBox.Shape.Box

        // Components are written into the existing vectors, so they stay inside the shared array.
        center.set(box?.center?.x ?: 0f, box?.center?.y ?: 0f, box?.center?.z ?: 0f)
        size.set(box?.size?.x ?: 0f, box?.size?.y ?: 0f, box?.size?.z ?: 0f)
        rotation = box?.rotation ?: EulerAngles(0f, 0f, 0f)

        viewMatrix.setIdentity()
        rotation.applyTo(viewMatrix)

        updateTransform()
    }
}
