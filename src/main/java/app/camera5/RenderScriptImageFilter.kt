/*
 * Runs as a CameraX analyzer that turns each frame into an edge map with RenderScript intrinsics.
 * The frame is blurred, converted to greyscale and filtered with a 3x3 edge kernel, then passed
 * through a colour matrix back into the input allocation. The result is copied into the frame's
 * own bitmap and handed to the callback. Two scratch allocations are created on the first frame
 * and reused afterwards.
 */
package app.camera5

import android.content.Context
import android.graphics.Bitmap
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.Matrix3f
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.renderscript.ScriptIntrinsicColorMatrix
import android.renderscript.ScriptIntrinsicConvolve3x3
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy

class RenderScriptImageFilter(context: Context, private val callback: (Bitmap) -> Unit) : ImageAnalysis.Analyzer {
  private val renderScript = RenderScript.create(context)

  private val blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript))
  private val colorMatrixScript = ScriptIntrinsicColorMatrix.create(renderScript, Element.U8_4(renderScript))
  private val convolveScript = ScriptIntrinsicConvolve3x3.create(renderScript, Element.U8_4(renderScript))

  private lateinit var allocations: Array<Allocation>

  override fun analyze(image: ImageProxy) {
    val bitmap = image.use { imgRef ->
      imgRef.toBitmap()
    }
    val input = Allocation.createFromBitmap(renderScript, bitmap)
    // The scratch allocations take the type of the first frame and are never recreated.
    if(!this::allocations.isInitialized) {
      this.allocations = Allocation.createAllocations(renderScript, input.type, 1, 2)
    }
    var index = 0
    // Cycles through the scratch allocations
    fun next(): Allocation = allocations[(index++) % allocations.size]
    val rawOutput = next()
    blurScript.setRadius(1f)
    blurScript.setInput(input)
    blurScript.forEach(rawOutput)
    val luminaceOutput = next()
    colorMatrixScript.setGreyscale()
    colorMatrixScript.forEach(rawOutput, luminaceOutput)
    val edgeDetectionOutput = next()
    convolveScript.setCoefficients(EDGE_KERNEL)
    convolveScript.setInput(luminaceOutput)
    convolveScript.forEach(edgeDetectionOutput)
    colorMatrixScript.setColorMatrix(OUTPUT_MATRIX)
    colorMatrixScript.forEach(edgeDetectionOutput, input)
    input.copyTo(bitmap)
    input.destroy()
    callback(bitmap)
  }

  companion object {
    val OUTPUT_MATRIX = Matrix3f(floatArrayOf(
      1f, 0f, 0f,
      1f, 0f, 0f,
      1f, 0f, 0f)
    )
    val EDGE_KERNEL = floatArrayOf(
      -1f, -1f,-1f,
      -1f,  8f, -1f,
      -1f, -1f, -1f
    )
  }


}
